/*
 * Handles button clicks on the movie screen by action code. Code 0 toggles the current movie's
 * favorite state through the API, and any other code finishes the activity. The current state is
 * read from favoriteManager.getFlag for activity.movieId. Both requests report back through a
 * FavoriteCallback whose code tells it which operation finished.
 */
package app.favorites;

import android.view.View;

import app.api.ApiClient;
import app.backend.BackendRegistry;
import app.backend.ImageResourceLoader;
import app.callbacks.RemoveFavoriteCallback;
import app.handlers.AddFavoriteCallback;
import com.velvinex.kinohubster.WebViewActivity;
import com.velvinex.kinohubster.models.Movie;

public final class FavoriteButtonListener implements View.OnClickListener {
    public final int action;
    public final WebViewActivity activity;

    public FavoriteButtonListener(WebViewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        switch (action) {
            case 0:
                // Добавляем или удаляем из избранного
                if (activity.favoriteManager.getFlag(activity.movieId)) {
                    // Удаляем из избранного через API
                    ImageResourceLoader favoriteManager = activity.favoriteManager;
                    int movieId = activity.movieId;
                    FavoriteCallback callback = new FavoriteCallback(activity, 0);
                    // The backend registry's device id serves as the API token, and dependency
                    // must be a BackendRegistry or the cast throws.
                    String token = ((BackendRegistry) favoriteManager.dependency).getDeviceId();
                    // The call is enqueued asynchronously, so onClick returns at once and the
                    // outcome arrives only through the wrapped callback.
                    ApiClient.getApiService().removeFromFavorites(token, movieId)
                        .enqueue(new RemoveFavoriteCallback(favoriteManager, movieId, callback));
                } else {
                    // Добавляем в избранное через API
                    ImageResourceLoader favoriteManager = activity.favoriteManager;
                    // Addition sends movie.getId() rather than movieId, so activity.movie must be
                    // non-null on this path.
                    Movie movie = activity.movie;
                    FavoriteCallback callback = new FavoriteCallback(activity, 1);
                    String token = ((BackendRegistry) favoriteManager.dependency).getDeviceId();
                    ApiClient.getApiService().addToFavorites(token, movie.getId())
                        .enqueue(new AddFavoriteCallback(favoriteManager, movie, callback));
                }
                return;
            default:
                // Any code other than 0 simply finishes the activity.
                activity.finish();
                return;
        }
    }
}
