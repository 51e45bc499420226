/*
 * Gson result shared by device registration and toggle-notifications. success and message describe
 * the outcome, and data holds the device record, which is null when the JSON has no data key.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationResponse {
    @SerializedName("success")
    private boolean success;
    
    @SerializedName("message")
    private String message;
    
    @SerializedName("data")
    private DeviceData data;

    /**
     * Nested record; is_new maps to the isNew() getter, and id is an int separate from the string
     * device_id.
     */
    public static class DeviceData {
        @SerializedName("device_id")
        private String deviceId;
        
        @SerializedName("id")
        private int id;
        
        @SerializedName("last_seen")
        private String lastSeen;
        
        @SerializedName("is_new")
        private boolean isNew;

        // Геттеры
        public String getDeviceId() { return deviceId; }
        public int getId() { return id; }
        public String getLastSeen() { return lastSeen; }
        public boolean isNew() { return isNew; }
    }

    // Геттеры
    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public DeviceData getData() { return data; }
}
