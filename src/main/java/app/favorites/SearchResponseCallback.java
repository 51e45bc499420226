/*
 * Plays two roles, picked by the constructor. Built with no arguments, it is a bitmap
 * transformation: it compresses the bitmap to JPEG at quality 100 into a byte-array resource and
 * recycles the source. Built with a MainActivity and a page number, it is the Retrofit callback
 * for a search. It clears the loading state, then shows the first page's results with an
 * animation, appends a later page to the adapter, or shows the empty state or an error. Only page
 * 1 replaces the list.
 */
package app.favorites;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import app.adapters.GridAdapter;
import storage.ByteArrayResource;
import load.TransformationOptions;
import engine.BitmapHolder;
import app.transform.BitmapTransformation;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.R;
import com.velvinex.kinohubster.models.Movie;
import com.velvinex.kinohubster.models.SearchResponse;

import java.io.ByteArrayOutputStream;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SearchResponseCallback implements Callback, BitmapTransformation {
    /**
     * The JPEG format when transforming, and the MainActivity when used as a search callback.
     */
    public final Object format;
    /**
     * The compression quality (0–100) when transforming, and the requested page number when used
     * as a search callback, where 1 marks the first page.
     */
    public final int quality;

    public SearchResponseCallback(Object obj, int i) {
        this.format = obj;
        this.quality = i;
    }

    public SearchResponseCallback() {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        this.format = compressFormat;
        this.quality = 100;
    }

    @Override // app.transform.BitmapTransformation
    public BitmapHolder transform(BitmapHolder bitmapHolder, TransformationOptions transformationOptions) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ((Bitmap) bitmapHolder.get()).compress((Bitmap.CompressFormat) this.format, this.quality, byteArrayOutputStream);
        // The source bitmap is released once its bytes are written, so callers must not use the
        // input holder after this call.
        bitmapHolder.recycle();
        return new ByteArrayResource(byteArrayOutputStream.toByteArray());
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        Log.e("MainActivity", "Search onFailure: " + th.getMessage(), th);
        MainActivity mainActivity = (MainActivity) this.format;
        // Loading is cleared first on every path, which lets the scroll listener ask for another
        // page.
        mainActivity.isLoading = false;
        mainActivity.setLoading(false);
        // Only a failed first page shows the empty state; a failed later page keeps the rows
        // already shown. The error dialog appears in both cases.
        if (this.quality == 1) {
            MainActivity.showEmptyState(mainActivity);
        }
        new MaterialAlertDialogBuilder(mainActivity).setTitle("Ошибка соединения").setMessage("Не удалось подключиться к серверу. Пожалуйста, попробуйте позже.\n\nОшибка: " + th.getMessage()).setPositiveButton("ОК", null).show();
    }

    @Override
    public void onResponse(Call call, Response response) {
        int i = this.quality;
        MainActivity mainActivity = (MainActivity) this.format;
        mainActivity.isLoading = false;
        mainActivity.setLoading(false);
        if (!response.isSuccessful() || response.body() == null) {
            // HTTP error or empty body follows the same rule: the empty state only on page 1, and
            // the toast always.
            if (i == 1) {
                MainActivity.showEmptyState(mainActivity);
            }
            Toast.makeText(mainActivity, "Ошибка поиска", 0).show();
            return;
        }
        SearchResponse searchResponse = (SearchResponse) response.body();
        if (!searchResponse.isSuccess() || searchResponse.getData() == null || searchResponse.getData().getResults() == null) {
            if (i == 1) {
                MainActivity.showEmptyState(mainActivity);
                return;
            } else {
                // A later page with no usable data sets hasMore to true, which stops the scroll
                // listener from requesting more.
                mainActivity.hasMore = true;
                return;
            }
        }
        List<Movie> results = searchResponse.getData().getResults();
        // hasMore is the inverse of hasNext, so true means the last page has been reached; the
        // scroll listener pages only while it is false.
        mainActivity.hasMore = !searchResponse.getData().hasNext();
        if (results.isEmpty()) {
            if (i == 1) {
                MainActivity.showEmptyState(mainActivity);
                return;
            }
            return;
        }
        if (i == 1) {
            // The first page hides every other state layout in favour of the list before replacing
            // the adapter's data.
            mainActivity.listContainer.setVisibility(View.VISIBLE);
            mainActivity.welcomeLayout.setVisibility(View.GONE);
            mainActivity.errorLayout.setVisibility(View.GONE);
            mainActivity.movieList.setVisibility(View.VISIBLE);
            mainActivity.loadingLayout.setVisibility(View.GONE);
            mainActivity.noResultsLayout.setVisibility(View.GONE);
            GridAdapter gridAdapter = mainActivity.movieAdapter;
            // The adapter takes the response's list itself, and later pages append to it with
            // addAll.
            gridAdapter.movies = results;
            gridAdapter.notifyDataSetChanged();
            mainActivity.movieList.startAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.slide_up));
            return;
        }
        GridAdapter gridAdapter2 = mainActivity.movieAdapter;
        // Later pages append and announce only the new range; 20 rows plus 20 results notifies
        // positions 20 to 39.
        int size = gridAdapter2.movies.size();
        gridAdapter2.movies.addAll(results);
        gridAdapter2.notifyItemRangeInserted(size, results.size());
    }
}
