/*
 * Holds the views of one grid cell and attaches two MovieItemClickListener instances. Kind 0 on
 * the whole cell opens the movie, and kind 1 on the bookmark icon toggles its favorite state.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvinex.kinohubster.R;

public final class GridViewHolder extends RecyclerView.ViewHolder {
    public final GridAdapter adapter;
    public final TextView year;
    public final TextView title;
    public final ImageView poster;
    public final ImageView favoriteButton;
    public final TextView rating;
    public final TextView type;

    public GridViewHolder(GridAdapter gridAdapter, View view) {
        super(view);
        // The adapter is kept so listeners can look up the movie and activities at click time
        // rather than at bind time.
        this.adapter = gridAdapter;
        this.poster = (ImageView) view.findViewById(R.id.iv_poster);
        this.title = (TextView) view.findViewById(R.id.tv_title);
        this.year = (TextView) view.findViewById(R.id.tv_year);
        this.rating = (TextView) view.findViewById(R.id.tv_rating);
        this.type = (TextView) view.findViewById(R.id.tv_type);
        this.favoriteButton = (ImageView) view.findViewById(R.id.iv_favorite);
        // A cell tap and a bookmark tap are separate listeners, so tapping the icon does not also
        // open the movie.
        view.setOnClickListener(new MovieItemClickListener(this, 0));
        this.favoriteButton.setOnClickListener(new MovieItemClickListener(this, 1));
    }
}
