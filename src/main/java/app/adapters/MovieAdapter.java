/*
 * Binds movies into list rows showing title, year and a comma-joined genre line. The rows are
 * MovieViewHolder instances, and on click their ClickDispatcher reads this adapter's activity and
 * movies fields. movies must be set before use, because getItemCount reads its size directly.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.R;
import com.velvinex.kinohubster.models.Movie;

import java.util.Iterator;
import java.util.List;

public final class MovieAdapter extends RecyclerView.Adapter {
    public MainActivity activity;
    public List movies;

    @Override
    public final int getItemCount() {
        return this.movies.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MovieViewHolder movieViewHolder = (MovieViewHolder) viewHolder;
        Movie movie = (Movie) this.movies.get(i);
        TextView textView = movieViewHolder.genres;
        movieViewHolder.title.setText(movie.getTitle());
        movieViewHolder.year.setText(String.valueOf(movie.getYear()));
        List<String> genreNames = movie.getGenreNames();
        // A null or empty genre list hides the view and returns before any joining.
        if (genreNames == null || genreNames.isEmpty()) {
            textView.setVisibility(View.GONE);
            return;
        }
        // Names are joined with a comma and space between them and no trailing separator, so
        // [Drama, Crime] becomes "Drama, Crime".
        StringBuilder sb = new StringBuilder();
        Iterator<String> it2 = genreNames.iterator();
        if (it2.hasNext()) {
            while (true) {
                sb.append(it2.next());
                if (!it2.hasNext()) {
                    break;
                }
                sb.append(", ");
            }
        }
        textView.setText(sb.toString());
        // Visibility is restored explicitly because a recycled row may have been hidden for a
        // previous movie without genres.
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MovieViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_movie, viewGroup, false));
    }
}
