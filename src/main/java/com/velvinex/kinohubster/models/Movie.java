/*
 * Movie record that Gson fills from search results and that WebViewActivity receives as a
 * Serializable Intent extra under "movie". It has only getters, so outside code cannot change
 * fields after parsing. Any field added must also be serializable for the extra to work.
 */
package com.velvinex.kinohubster.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Movie implements Serializable {
    /**
     * Becomes WebViewActivity.movieId; a missing id reads 0, which that activity treats as no id.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("slug")
    private String slug;
    @SerializedName("imdb_id")
    private String imdbId;
    @SerializedName("kinopoisk_id")
    private int kinopoiskId;
    /**
     * Both ratings are Strings, so numeric sorting or comparison needs parsing first.
     */
    @SerializedName("rating_kp")
    private String ratingKp;
    @SerializedName("rating_imdb")
    private String ratingImdb;
    @SerializedName("title")
    private String title;
    @SerializedName("title_en")
    private String titleEn;
    @SerializedName("poster")
    private String poster;
    @SerializedName("description")
    private String description;
    @SerializedName("year")
    private int year;
    @SerializedName("type")
    private String type;
    /**
     * Read through isActive(); an absent key gives false.
     */
    @SerializedName("is_active")
    private boolean isActive;
    /**
     * genres and countries are lists while directors and actors are single Strings; absent lists
     * stay null.
     */
    @SerializedName("genres")
    private List<String> genres;
    @SerializedName("countries")
    private List<String> countries;
    @SerializedName("directors")
    private String directors;
    @SerializedName("actors")
    private String actors;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    // Геттеры
    public int getId() { return id; }
    public String getSlug() { return slug; }
    public String getImdbId() { return imdbId; }
    public int getKinopoiskId() { return kinopoiskId; }
    public String getRatingKp() { return ratingKp; }
    public String getRatingImdb() { return ratingImdb; }
    public String getTitle() { return title; }
    public String getTitleEn() { return titleEn; }
    public String getPoster() { return poster; }
    public String getDescription() { return description; }
    public int getYear() { return year; }
    public String getType() { return type; }
    public boolean isActive() { return isActive; }
    public List<String> getGenres() { return genres; }
    public List<String> getCountries() { return countries; }
    public String getDirectors() { return directors; }
    public String getActors() { return actors; }
    public String getCreatedAt() { return createdAt; }
    public String getUpdatedAt() { return updatedAt; }

    // Те же списки под другими именами
    public List<String> getGenreNames() { return genres; }
    public List<String> getCountryNames() { return countries; }
}
