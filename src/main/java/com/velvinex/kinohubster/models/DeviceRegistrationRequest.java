/*
 * Gson body for the device registration POST, carrying device, screen, locale, app and push-token
 * details under snake_case keys. There is no constructor, so callers fill it through setters.
 * Unset int fields go out as 0, and with default Gson settings unset String fields are left out of
 * the JSON.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationRequest {
    /**
     * Sent as device_id; DeviceRegistrationResponse.DeviceData returns a device_id of its own
     * alongside a numeric id.
     */
    @SerializedName("device_id")
    private String deviceId;
    
    @SerializedName("device_model")
    private String deviceModel;
    
    @SerializedName("device_manufacturer")
    private String deviceManufacturer;
    
    @SerializedName("device_brand")
    private String deviceBrand;
    
    @SerializedName("os_version")
    private String osVersion;
    
    /**
     * A plain int, so a forgotten setApiLevel reaches the server as 0 rather than being omitted.
     */
    @SerializedName("api_level")
    private int apiLevel;
    
    @SerializedName("app_version")
    private String appVersion;
    
    @SerializedName("app_build")
    private String appBuild;
    
    /**
     * Same key that UpdateTokenRequest sends when only the token changes.
     */
    @SerializedName("firebase_token")
    private String firebaseToken;
    
    /**
     * As with api_level, missing screen sizes are sent as 0.
     */
    @SerializedName("screen_width")
    private int screenWidth;
    
    @SerializedName("screen_height")
    private int screenHeight;
    
    /**
     * Width, height and dpi are ints while screen_density is a String, so the density arrives as
     * text.
     */
    @SerializedName("screen_density")
    private String screenDensity;
    
    @SerializedName("screen_dpi")
    private int screenDpi;
    
    @SerializedName("language")
    private String language;
    
    @SerializedName("country")
    private String country;
    
    /**
     * A String, so the timezone format is whatever the caller passes.
     */
    @SerializedName("timezone")
    private String timezone;
    
    /**
     * Set by the caller like every other field; nothing here supplies a default.
     */
    @SerializedName("platform")
    private String platform;

    // Геттеры
    public String getDeviceId() { return deviceId; }
    /**
     * Getters and setters are plain pass-throughs with no validation; Gson reads and writes the
     * fields directly by reflection, not through them.
     */
    public String getDeviceModel() { return deviceModel; }
    public String getDeviceManufacturer() { return deviceManufacturer; }
    public String getDeviceBrand() { return deviceBrand; }
    public String getOsVersion() { return osVersion; }
    public int getApiLevel() { return apiLevel; }
    public String getAppVersion() { return appVersion; }
    public String getAppBuild() { return appBuild; }
    public String getFirebaseToken() { return firebaseToken; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public String getScreenDensity() { return screenDensity; }
    public int getScreenDpi() { return screenDpi; }
    public String getLanguage() { return language; }
    public String getCountry() { return country; }
    public String getTimezone() { return timezone; }
    public String getPlatform() { return platform; }

    // Сеттеры
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public void setDeviceManufacturer(String deviceManufacturer) { this.deviceManufacturer = deviceManufacturer; }
    public void setDeviceBrand(String deviceBrand) { this.deviceBrand = deviceBrand; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public void setApiLevel(int apiLevel) { this.apiLevel = apiLevel; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setAppBuild(String appBuild) { this.appBuild = appBuild; }
    public void setFirebaseToken(String firebaseToken) { this.firebaseToken = firebaseToken; }
    public void setScreenWidth(int screenWidth) { this.screenWidth = screenWidth; }
    public void setScreenHeight(int screenHeight) { this.screenHeight = screenHeight; }
    public void setScreenDensity(String screenDensity) { this.screenDensity = screenDensity; }
    public void setScreenDpi(int screenDpi) { this.screenDpi = screenDpi; }
    public void setLanguage(String language) { this.language = language; }
    public void setCountry(String country) { this.country = country; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public void setPlatform(String platform) { this.platform = platform; }
}
