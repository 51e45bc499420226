/*
 * Handles the server's answer to removing a favorite. report accepts only an HTTP success whose
 * body also says success. On that answer it runs the given change, then calls onSuccess.
 * AddFavoriteCallback reuses report with its own change. A transport failure skips report and goes
 * straight to onError with the throwable's message.
 */
package app.callbacks;

import app.backend.ImageResourceLoader;
import app.backend.OperationListener;

import com.velvinex.kinohubster.models.FavoriteResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Removal answer: a confirmed removal clears the movie's flag, then reports success.
 */
public final class RemoveFavoriteCallback implements Callback<FavoriteResponse> {
    /**
     * Its delegate is cast to a HashMap keyed by movie id, and removing the id is the change this
     * callback applies.
     */
    public final ImageResourceLoader favorites;
    public final int movieId;
    public final OperationListener listener;

    public RemoveFavoriteCallback(ImageResourceLoader favorites, int movieId, OperationListener listener) {
        this.favorites = favorites;
        this.movieId = movieId;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response) {
        // The removal runs only after report confirms success, so a rejected removal leaves the
        // map untouched.
        report(response, listener, () -> ((HashMap) favorites.delegate).remove(movieId));
    }

    @Override
    public void onFailure(Call<FavoriteResponse> call, Throwable t) {
        listener.onError(t.getMessage());
    }

    /**
     * A confirmed answer applies the change, then reports success; any other reports its message.
     */
    public static void report(Response<FavoriteResponse> response, OperationListener listener, Runnable change) {
        FavoriteResponse body = response.body();
        // A 2xx answer with no body, or with success false, counts as an error and the change is
        // not applied.
        if (response.isSuccessful() && body != null && body.isSuccess()) {
            change.run();
            listener.onSuccess();
        } else {
            // Prefers the server's own message from the body and falls back to the HTTP status
            // message when there is no body.
            listener.onError(body != null ? body.getMessage() : response.message());
        }
    }
}
