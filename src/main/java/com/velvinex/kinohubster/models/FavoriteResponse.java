/*
 * Gson result shared by favorites add and remove.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class FavoriteResponse {
    @SerializedName("success")
    private boolean success;
    
    @SerializedName("message")
    private String message;
    
    @SerializedName("data")
    private FavoriteData data;

    public static class FavoriteData {
        @SerializedName("movie_id")
        private int movieId;
        
        /**
         * A boxed Integer, so a missing or null favorite_id stays null rather than 0, while
         * movieId reads 0 when absent.
         */
        @SerializedName("favorite_id")
        private Integer favoriteId;
        
        /**
         * added_at is kept as the raw string; no date parsing happens here.
         */
        @SerializedName("added_at")
        private String addedAt;

        // Геттеры
        public int getMovieId() { return movieId; }
        public Integer getFavoriteId() { return favoriteId; }
        public String getAddedAt() { return addedAt; }
    }

    // Геттеры
    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public FavoriteData getData() { return data; }
}
