/*
 * Gson result of search: one page of movies plus the has_next paging flag.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private SearchData data;

    public static class SearchData {
        /**
         * Null when results is absent, not an empty list.
         */
        @SerializedName("results")
        private List<Movie> results;

        /**
         * Reads false when the key is missing, which ends paging.
         */
        @SerializedName("has_next")
        private boolean hasNext;

        // Геттеры
        public List<Movie> getResults() { return results; }
        public boolean hasNext() { return hasNext; }
    }

    public boolean isSuccess() {
        return success;
    }

    public SearchData getData() {
        return data;
    }
}
