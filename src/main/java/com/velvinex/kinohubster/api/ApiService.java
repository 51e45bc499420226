/*
 * Retrofit declarations of the backend endpoints under api/kinohubapp/, resolved against the base
 * URL of whichever Retrofit instance creates this interface. Registration and token update send a
 * Gson-serialized body by POST, and all other calls are GETs with query parameters, most keyed by
 * device_id. Each method returns an unexecuted Call that the caller must execute or enqueue.
 */
package com.velvinex.kinohubster.api;

import com.velvinex.kinohubster.models.DeviceRegistrationRequest;
import com.velvinex.kinohubster.models.DeviceRegistrationResponse;
import com.velvinex.kinohubster.models.FavoriteCheckResponse;
import com.velvinex.kinohubster.models.FavoriteResponse;
import com.velvinex.kinohubster.models.FavoritesListResponse;
import com.velvinex.kinohubster.models.SearchResponse;
import com.velvinex.kinohubster.models.UpdateCheckResponse;
import com.velvinex.kinohubster.models.UpdateTokenRequest;
import com.velvinex.kinohubster.models.UpdateTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit.create builds the implementation at runtime, so a method added here needs only its
 * annotations. toggleNotifications takes a boxed Integer, and a null value drops the enabled
 * parameter from the URL.
 */
public interface ApiService {

    // Регистрация устройства и получение device_id
    @POST("api/kinohubapp/device/register")
    Call<DeviceRegistrationResponse> registerDevice(@Body DeviceRegistrationRequest request);

    // Обновление токена Firebase
    @POST("api/kinohubapp/device/update-token")
    Call<UpdateTokenResponse> updateDeviceToken(@Body UpdateTokenRequest request);

    // Переключение уведомлений
    @GET("api/kinohubapp/device/toggle-notifications")
    Call<DeviceRegistrationResponse> toggleNotifications(
            @Query("device_id") String deviceId,
            @Query("enabled") Integer enabled
    );

    // Добавление в избранное
    @GET("api/kinohubapp/favorites/add")
    Call<FavoriteResponse> addToFavorites(
            @Query("device_id") String deviceId,
            @Query("movie_id") int movieId
    );

    // Удаление из избранного
    @GET("api/kinohubapp/favorites/remove")
    Call<FavoriteResponse> removeFromFavorites(
            @Query("device_id") String deviceId,
            @Query("movie_id") int movieId
    );

    // Проверка наличия в избранном
    @GET("api/kinohubapp/favorites/check")
    Call<FavoriteCheckResponse> checkFavorite(
            @Query("device_id") String deviceId,
            @Query("movie_id") int movieId
    );

    // Список избранного с пагинацией
    @GET("api/kinohubapp/favorites")
    Call<FavoritesListResponse> getFavorites(
            @Query("device_id") String deviceId,
            @Query("page") int page,
            @Query("limit") int limit
    );

    // Проверка обновлений
    @GET("api/kinohubapp/check-update")
    Call<UpdateCheckResponse> checkUpdate(
            @Query("version_code") int versionCode,
            @Query("device_id") String deviceId
    );

    /**
     * Search by free text, which Retrofit URL-encodes; page and limit select the slice, and
     * has_next in SearchResponse tells whether a further page exists.
     */
    @GET("api/kinohubapp/search")
    Call<SearchResponse> searchMovies(
            @Query("query") String query,
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("device_id") String deviceId
    );

}
