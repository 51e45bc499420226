/*
 * Routes a tap on a MovieViewHolder row to the MainActivity held by the row's MovieAdapter, which
 * opens the movie at the holder's current adapter position.
 */
package app.adapters;

import android.view.View;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.models.Movie;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 acts, and its target must be a MovieViewHolder. Any other kind ignores the
        // click.
        switch (this.kind) {
            case 0:
                MovieViewHolder movieViewHolder = (MovieViewHolder) this.target;
                int adapterPosition = movieViewHolder.getAdapterPosition();
                // -1 is RecyclerView's no-position value, returned when the holder has no current
                // item, so the list is not read then.
                if (adapterPosition != -1) {
                    MainActivity mainActivity = movieViewHolder.adapter.activity;
                    if (mainActivity != null) {
                        mainActivity.openMovie((Movie) movieViewHolder.adapter.movies.get(adapterPosition));
                    }
                }
                return;
            default:
                return;
        }
    }
}
