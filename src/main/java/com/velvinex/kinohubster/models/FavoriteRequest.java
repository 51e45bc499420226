/*
 * Device and movie id pair under the Gson keys device_id and movie_id.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class FavoriteRequest {
    @SerializedName("movie_id")
    private int movieId;
    
    @SerializedName("device_id")
    private String deviceId;

    /**
     * Arguments go device first, movie second, the reverse of the field order.
     */
    public FavoriteRequest(String deviceId, int movieId) {
        this.deviceId = deviceId;
        this.movieId = movieId;
    }

    // Геттеры
    public int getMovieId() { return movieId; }
    public String getDeviceId() { return deviceId; }

    // Сеттеры
    public void setMovieId(int movieId) { this.movieId = movieId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
