/*
 * Gson result of the update-token POST: success, message and, under data, the stored token record.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class UpdateTokenResponse {
    @SerializedName("success")
    private boolean success;
    
    @SerializedName("message")
    private String message;
    
    @SerializedName("data")
    private TokenData data;

    /**
     * Echoes device_id and firebase_token, with updated_at kept as a raw string; data is null when
     * the key is absent.
     */
    public static class TokenData {
        @SerializedName("device_id")
        private String deviceId;
        
        @SerializedName("firebase_token")
        private String firebaseToken;
        
        @SerializedName("updated_at")
        private String updatedAt;

        // Геттеры
        public String getDeviceId() { return deviceId; }
        public String getFirebaseToken() { return firebaseToken; }
        public String getUpdatedAt() { return updatedAt; }
    }

    // Геттеры
    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public TokenData getData() { return data; }
}
