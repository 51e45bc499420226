/*
 * Gson body for the update-token POST. With no constructor, both fields are set through setters,
 * and default Gson leaves a null field out of the JSON.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class UpdateTokenRequest {
    @SerializedName("device_id")
    private String deviceId;
    
    @SerializedName("firebase_token")
    private String firebaseToken;

    // Геттеры
    public String getDeviceId() { return deviceId; }
    public String getFirebaseToken() { return firebaseToken; }

    // Сеттеры
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setFirebaseToken(String firebaseToken) { this.firebaseToken = firebaseToken; }
}
