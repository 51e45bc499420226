/*
 * Provides a Retrofit ApiService whose base URL comes from remote config when appContext is set,
 * with a fixed default otherwise. The Retrofit instance and the URL it was built with are cached
 * in static fields and rebuilt only when the URL differs.
 */
package app.api;

import android.content.Context;

import app.backend.AnalyticsManager;

import com.velvinex.kinohubster.api.ApiService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {
    public static Retrofit retrofit;
    public static Context appContext;
    public static String baseUrl;

    public static ApiService getApiService() {
        String url;
        if (appContext != null) {
            String string = AnalyticsManager.getInstance(appContext).remoteConfig.getString("base_url");
            // A configured value without a trailing slash gets one, because Retrofit rejects a
            // base URL with a path that does not end in a slash. For example, a value ending in
            // /api becomes /api/.
            if (string != null && !string.isEmpty()) {
                url = string.endsWith("/") ? string : string.concat("/");
            } else {
                url = "https://api.backend.example/";
            }
        } else {
            url = "https://api.backend.example/";
        }
        // Rebuild the client when the configured base URL changes
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BASIC logs only the request and response lines, not headers or bodies.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        // A new ApiService is created on each call, while the Retrofit instance and its OkHttp
        // client are shared between calls.
        return retrofit.create(ApiService.class);
    }
}
