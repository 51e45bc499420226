/*
 * Release details nested in UpdateCheckResponse; because it is Serializable, it can be put in an
 * Intent extra or Bundle. version_code is an int, comparable with the versionCode sent to
 * check-update, while release_date stays a raw string.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    @SerializedName("version_code")
    private int versionCode;
    
    @SerializedName("version_name")
    private String versionName;
    
    @SerializedName("apk_url")
    private String apkUrl;
    
    @SerializedName("changelog")
    private String changelog;
    
    @SerializedName("release_date")
    private String releaseDate;

    // Геттеры
    public int getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
    public String getApkUrl() { return apkUrl; }
    public String getChangelog() { return changelog; }
    public String getReleaseDate() { return releaseDate; }
}
