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
        FavoriteResponse body = response.body();
        if (response.isSuccessful() && body != null && body.isSuccess()) {
            ((HashMap) favorites.delegate).remove(movieId);
            listener.onSuccess();
        } else {
            listener.onError(body != null ? body.getMessage() : response.message());
        }
    }

    @Override
    public void onFailure(Call<FavoriteResponse> call, Throwable t) {
        listener.onError(t.getMessage());
    }
}
