/*
 * Handles clicks inside a grid cell: kind 0 opens the movie and any other kind toggles its
 * favorite state. The toggle reads the current flag from the favorite activity's movieRepository
 * and sends a remove or add request through ApiClient with the device id from the loader's
 * BackendRegistry dependency. The response goes to a callback that receives the loader, the movie
 * or its id, and an UpdateCheckCallback for the activity. Neither path does anything when the
 * holder has no adapter position or the relevant activity is null.
 */
package app.adapters;

import app.api.ApiClient;
import app.backend.BackendRegistry;
import app.backend.ImageResourceLoader;
import app.callbacks.RemoveFavoriteCallback;
import app.favorites.UpdateCheckCallback;
import app.handlers.AddFavoriteCallback;

import android.view.View;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.models.Movie;

public final class MovieItemClickListener implements View.OnClickListener {
    public final int kind;
    public final GridViewHolder holder;

    public MovieItemClickListener(GridViewHolder gridViewHolder, int i) {
        this.kind = i;
        this.holder = gridViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                GridViewHolder gridViewHolder = this.holder;
                int adapterPosition = gridViewHolder.getAdapterPosition();
                // -1 means the holder is not bound to a current item, so the list is not indexed.
                if (adapterPosition != -1) {
                    MainActivity mainActivity = gridViewHolder.adapter.detailActivity;
                    if (mainActivity != null) {
                        mainActivity.openMovie((Movie) gridViewHolder.adapter.movies.get(adapterPosition));
                        return;
                    }
                    return;
                }
                return;
            // Every kind other than 0 arrives here, and GridViewHolder uses 1 for the bookmark
            // icon.
            default:
                GridViewHolder gridViewHolder2 = this.holder;
                int adapterPosition2 = gridViewHolder2.getAdapterPosition();
                if (adapterPosition2 != -1) {
                    GridAdapter gridAdapter = gridViewHolder2.adapter;
                    MainActivity mainActivity2 = gridAdapter.favoriteActivity;
                    if (mainActivity2 != null) {
                        Movie movie = (Movie) gridAdapter.movies.get(adapterPosition2);
                        // A set flag leads to a remove request; otherwise an add request is sent.
                        if (mainActivity2.movieRepository.getFlag(movie.getId())) {
                            ImageResourceLoader imageResourceLoader = mainActivity2.movieRepository;
                            int id = movie.getId();
                            // Kind 3 goes with removal and kind 4 with adding, and
                            // UpdateCheckCallback decides what each kind does.
                            UpdateCheckCallback removedCallback = new UpdateCheckCallback(mainActivity2, 3);
                            // The cast requires the loader's dependency to be a BackendRegistry,
                            // otherwise a ClassCastException is thrown.
                            String userToken = ((BackendRegistry) imageResourceLoader.dependency).getDeviceId();
                            // enqueue runs the request asynchronously, so this method returns
                            // before the server answers and any local change is left to the
                            // callback.
                            ApiClient.getApiService().removeFromFavorites(userToken, id)
                                    .enqueue(new RemoveFavoriteCallback(imageResourceLoader, id, removedCallback));
                            return;
                        }
                        ImageResourceLoader imageResourceLoader2 = mainActivity2.movieRepository;
                        UpdateCheckCallback addedCallback = new UpdateCheckCallback(mainActivity2, 4);
                        String userToken2 = ((BackendRegistry) imageResourceLoader2.dependency).getDeviceId();
                        ApiClient.getApiService().addToFavorites(userToken2, movie.getId())
                                .enqueue(new AddFavoriteCallback(imageResourceLoader2, movie, addedCallback));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
