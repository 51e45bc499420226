/*
 * Handles one page of favourite movies. On success it marks each movie id as a favourite in the
 * map held by favoritesStore.delegate and clears the activity's loading flag. It then copies the
 * page's hasNext value into the activity and either replaces or appends to the featured adapter,
 * depending on load.mode. Bad responses and failures go to load.finishLoading instead.
 */
package app.backend;

import app.favorites.UpdateCheckCallback;

import android.util.Log;
import android.view.View;

import app.adapters.MovieAdapter;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.models.FavoritesListResponse;
import com.velvinex.kinohubster.models.Movie;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for handling favorites API responses
 */
public final class FavoritesCallback implements Callback {
    public final ImageResourceLoader favoritesStore;
    public final UpdateCheckCallback load; // its mode: 1=replace the list, otherwise append

    public FavoritesCallback(ImageResourceLoader favoritesStore, UpdateCheckCallback load) {
        this.favoritesStore = favoritesStore;
        this.load = load;
    }

    /**
     * Error paths go to load.finishLoading() and leave the adapter and the favorites map
     * untouched.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // The body is checked for null before the cast and must be a FavoritesListResponse.
        if (response.isSuccessful() && response.body() != null && ((FavoritesListResponse) response.body()).isSuccess()) {
            FavoritesListResponse.FavoritesData data = ((FavoritesListResponse) response.body()).getData();
            // Results must be non-null, or the loop below throws.
            List<Movie> movies = data.getResults();

            // Update favorites store
            for (Movie movie : movies) {
                ((HashMap) favoritesStore.delegate).put(movie.getId(), Boolean.TRUE);
            }

            // Replace or append depending on load mode
            boolean hasMore = data.hasNext();
            MainActivity activity = load.activity;
            activity.isFavoritesLoading = false;
            activity.isRefreshing = hasMore;
            MovieAdapter adapter = activity.featuredAdapter;
            switch (load.mode) {
                case 1: // Replace the whole list
                    // The adapter now holds the response's own list, so later appends in the
                    // default mode add to that list object.
                    adapter.movies = movies;
                    adapter.notifyDataSetChanged();
                    // The featured list is hidden when the first page has no movies.
                    activity.featuredList.setVisibility(movies.isEmpty() ? View.GONE : View.VISIBLE);
                    break;
                default: // Append the next page
                    // The old size is read before addAll so the inserted range starts after the
                    // existing items, for example 20 existing and 10 new gives range (20, 10).
                    int start = adapter.movies.size();
                    adapter.movies.addAll(movies);
                    adapter.notifyItemRangeInserted(start, movies.size());
                    break;
            }
        } else {
            load.finishLoading();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.e("FavoritesManager", "GetFavorites onFailure: " + t.getMessage(), t);
        // A transport failure is logged with its stack trace and then handled like a bad response.
        load.finishLoading();
    }
}
