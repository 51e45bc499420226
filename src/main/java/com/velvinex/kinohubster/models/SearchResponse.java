package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

public class SearchResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private SearchData data;

    public boolean isSuccess() {
        return success;
    }

    public SearchData getData() {
        return data;
    }
}
