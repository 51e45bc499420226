/*
 * Gson result of check-update: two flags, an UpdateInfo under "update", and a message. Missing
 * booleans read false and a missing update reads null, so check it before use.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class UpdateCheckResponse {
    @SerializedName("success")
    private boolean success;
    
    @SerializedName("update_available")
    private boolean updateAvailable;
    
    @SerializedName("force_update")
    private boolean forceUpdate;
    
    @SerializedName("update")
    private UpdateInfo update;
    
    @SerializedName("message")
    private String message;

    // Геттеры
    public boolean isSuccess() { return success; }
    public boolean isUpdateAvailable() { return updateAvailable; }
    public boolean isForceUpdate() { return forceUpdate; }
    public UpdateInfo getUpdate() { return update; }
    public String getMessage() { return message; }
}
