/*
 * Holds one list row's title, year and genre views, and attaches a kind 0 ClickDispatcher to the
 * whole row so a tap opens the movie through the adapter kept here.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvinex.kinohubster.R;

public final class MovieViewHolder extends RecyclerView.ViewHolder {
    public final MovieAdapter adapter;
    public final TextView genres;
    public final TextView title;
    public final TextView year;

    public MovieViewHolder(MovieAdapter movieAdapter, View view) {
        super(view);
        this.adapter = movieAdapter;
        this.title = (TextView) view.findViewById(R.id.tv_movie_title);
        this.year = (TextView) view.findViewById(R.id.tv_movie_year);
        this.genres = (TextView) view.findViewById(R.id.tv_movie_genres);
        view.setOnClickListener(new ClickDispatcher(this, 0));
    }
}
