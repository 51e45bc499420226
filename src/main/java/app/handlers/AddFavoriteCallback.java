/*
 * Handles the server's answer to adding a favorite. It shares RemoveFavoriteCallback.report, so
 * additions and removals are judged by the same success rule.
 */
package app.handlers;

import app.backend.ImageResourceLoader;
import app.backend.OperationListener;
import app.callbacks.RemoveFavoriteCallback;

import com.velvinex.kinohubster.models.FavoriteResponse;
import com.velvinex.kinohubster.models.Movie;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Addition answer: a confirmed addition sets the movie's flag, then reports success.
 */
public final class AddFavoriteCallback implements Callback<FavoriteResponse> {
    public final ImageResourceLoader favorites;
    public final Movie movie;
    public final OperationListener listener;

    public AddFavoriteCallback(ImageResourceLoader favorites, Movie movie, OperationListener listener) {
        this.favorites = favorites;
        this.movie = movie;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response) {
        // The put runs only on a confirmed success and before onSuccess, so the listener sees the
        // movie id already mapped to Boolean.TRUE.
        RemoveFavoriteCallback.report(response, listener, () -> ((HashMap) favorites.delegate).put(movie.getId(), Boolean.TRUE));
    }

    @Override
    public void onFailure(Call<FavoriteResponse> call, Throwable t) {
        // Network or conversion failures leave the map unchanged, and the message passed on may be
        // null when the throwable has none.
        listener.onError(t.getMessage());
    }
}
