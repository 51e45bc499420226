package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class FavoritesListResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private FavoritesData data;

    // The same page of movies as a search answer
    public static class FavoritesData extends SearchResponse.SearchData {
    }

    // Геттеры
    public boolean isSuccess() { return success; }
    public FavoritesData getData() { return data; }
}
