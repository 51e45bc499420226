package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoritesListResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private FavoritesData data;

    public static class FavoritesData {
        @SerializedName("results")
        private List<Movie> results;

        @SerializedName("has_next")
        private boolean hasNext;

        // Геттеры
        public List<Movie> getResults() { return results; }
        public boolean hasNext() { return hasNext; }
    }

    // Геттеры
    public boolean isSuccess() { return success; }
    public FavoritesData getData() { return data; }
}
