/*
 * Binds movies into grid cells showing title, year, an optional star rating, a type label, a
 * bookmark icon and a poster. The cells are GridViewHolder instances, and their click listeners
 * read this adapter's movies list and its two MainActivity fields at click time. detailActivity
 * serves opening a movie and favoriteActivity serves favorite toggles. movies must be set before
 * the RecyclerView asks for the item count, because getItemCount reads its size directly.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backend.ImageResourceLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.R;
import com.velvinex.kinohubster.models.Movie;

import java.util.List;

public final class GridAdapter extends RecyclerView.Adapter {
    public MainActivity detailActivity;
    public MainActivity favoriteActivity;
    public List movies;

    @Override
    public final int getItemCount() {
        return this.movies.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
        Movie movie = (Movie) this.movies.get(i);
        TextView textView = gridViewHolder.type;
        TextView textView2 = gridViewHolder.rating;
        gridViewHolder.title.setText(movie.getTitle());
        gridViewHolder.year.setText(String.valueOf(movie.getYear()));
        String ratingKp = movie.getRatingKp();
        // A null or empty rating hides the view, while a rating of 7.8 shows as ★ 7.8. Visibility
        // is set on both branches because a recycled cell may keep the state left by the previous
        // movie.
        if (ratingKp != null && !ratingKp.isEmpty()) {
            textView2.setText("★ ".concat(ratingKp));
            textView2.setVisibility(View.VISIBLE);
        } else {
            textView2.setVisibility(View.GONE);
        }
        String type = movie.getType();
        // Known types get Russian labels, and any other value is shown exactly as received.
        if ("movie".equals(type)) {
            textView.setText("Фильм");
        } else if ("series".equals(type)) {
            textView.setText("Сериал");
        } else {
            textView.setText(type);
        }
        // The flag stored for this movie id picks the filled bookmark icon. Otherwise the outlined
        // icon stays.
        boolean flag = ImageResourceLoader.getInstance(gridViewHolder.itemView.getContext()).getFlag(movie.getId());
        int i2 = R.drawable.ic_bookmark_border_24dp;
        if (flag) {
            i2 = R.drawable.ic_bookmark_24dp;
        }
        gridViewHolder.favoriteButton.setImageResource(i2);
        // The poster is decoded at 250 by 375 pixels and center-cropped. DiskCacheStrategy.ALL
        // keeps both the fetched data and the transformed result on disk, and the memory cache
        // stays enabled.
        RequestOptions requestOptions = new RequestOptions()
                .override(250, 375)
                .transform(new CenterCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        // Glide.with throws when the item's context cannot start an image load. into(ImageView)
        // picks the scale-type specific options itself.
        Glide.with(gridViewHolder.itemView.getContext())
                .load(movie.getPoster())
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(gridViewHolder.poster);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed for layout params but not attached, since RecyclerView adds the
        // view itself.
        return new GridViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_movie_grid, viewGroup, false));
    }
}
