/*
 * Gson result of favorites/check; data is null if the key is missing.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class FavoriteCheckResponse {
    @SerializedName("success")
    private boolean success;
    
    @SerializedName("data")
    private CheckData data;

    public static class CheckData {
        @SerializedName("is_favorite")
        private boolean isFavorite;
        
        /**
         * A String here, although checkFavorite sends movie_id as an int, so compare after
         * converting.
         */
        @SerializedName("movie_id")
        private String movieId;

        // Геттеры
        public boolean isFavorite() { return isFavorite; }
        public String getMovieId() { return movieId; }
    }

    // Геттеры
    public boolean isSuccess() { return success; }
    public CheckData getData() { return data; }
}
