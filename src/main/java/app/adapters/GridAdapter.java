package app.adapters;

import C.q_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backend.ImageResourceLoader;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.R;
import com.velvinex.kinohubster.models.Movie;

import j.l_2;

import java.util.List;

import q.h_2;
import q.i_2;
import q.n_2;
import q.u_2;

/**
 * `detailActivity` handles opening a movie and `favoriteActivity` handles toggling favorites.
 * Either one may be null, which disables that action. `movies` must be set before the item count
 * is requested.
 */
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
        // The rating gets a star prefix, so "7.8" becomes "★ 7.8". When the rating is null or
        // empty the view is hidden, and every bind resets visibility because holders are reused.
        if (ratingKp != null && !ratingKp.isEmpty()) {
            textView2.setText("★ ".concat(ratingKp));
            textView2.setVisibility(0);
        } else {
            textView2.setVisibility(8);
        }
        String type = movie.getType();
        // Only "movie" and "series" get Russian labels. Any other value is shown as received.
        if ("movie".equals(type)) {
            textView.setText("Фильм");
        } else if ("series".equals(type)) {
            textView.setText("Сериал");
        } else {
            textView.setText(type);
        }
        // The favorite state is re-read on every bind, so a recycled cell never keeps the previous
        // movie's bookmark icon.
        boolean flag = ImageResourceLoader.getInstance(gridViewHolder.itemView.getContext()).getFlag(movie.getId());
        // The outline icon is the default, and the filled icon marks a favorite.
        int i2 = R.drawable.ic_bookmark_border_24dp;
        if (flag) {
            i2 = R.drawable.ic_bookmark_24dp;
        }
        gridViewHolder.favoriteButton.setImageResource(i2);
        y.a_2 baseOptions = (y.e_2) ((y.e_2) ((y.e_2) new y.e_2().j()).e()).i(250, 375);
        n_2 downsample = n_2.d;
        baseOptions.getClass();
        y.e_2 requestOptions = (y.e_2) ((y.e_2) ((y.e_2) baseOptions.s(new h_2())).d(l_2.b)).p(false);
        Context context = gridViewHolder.itemView.getContext();
        // Throws with this message when the item's context cannot start an image load.
        C.h_2.c(context,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        com.bumptech.glide.n_2 requestManager = com.bumptech.glide.b.a(context).f.b(context);
        String poster = movie.getPoster();
        com.bumptech.glide.l_2 request = new com.bumptech.glide.l_2(requestManager.b, requestManager, Drawable.class, requestManager.c)
                .A(poster).a(requestOptions).C();
        s.c_2 transitionOptions = new s.c_2();
        transitionOptions.b = new A.a_2(0);
        com.bumptech.glide.l_2 transitionRequest = request.D(transitionOptions);
        ImageView view = gridViewHolder.poster;
        transitionRequest.getClass();
        q_2.a();
        C.h_2.b(view);
        // Scale-type specific options, unless a transformation was already set
        y.a_2 viewOptions;
        if (!y.a_2.g(transitionRequest.b, 2048) && view.getScaleType() != null) {
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    viewOptions = transitionRequest.clone().h(downsample, new h_2());
                    break;
                case CENTER_INSIDE:
                    viewOptions = transitionRequest.clone().h(n_2.c, new i_2());
                    viewOptions.r = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    viewOptions = transitionRequest.clone().h(n_2.b, new u_2());
                    viewOptions.r = true;
                    break;
                case FIT_XY:
                    viewOptions = transitionRequest.clone().h(n_2.c, new i_2());
                    viewOptions.r = true;
                    break;
                default:
                    viewOptions = transitionRequest;
                    break;
            }
        } else {
            viewOptions = transitionRequest;
        }
        com.bumptech.glide.e_2 glideContext = transitionRequest.w;
        Class transcodeClass = transitionRequest.v;
        glideContext.c.getClass();
        z.a_2 target;
        // Bitmap output uses target kind 0 and Drawable-compatible output uses kind 1. Any other
        // transcode class is rejected before the load starts.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new z.a_2(view, 0);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new z.a_2(view, 1);
        }
        // Starts the poster load into this cell's ImageView with the options chosen for its scale
        // type.
        transitionRequest.z(target, viewOptions);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GridViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_movie_grid, viewGroup, false));
    }
}
