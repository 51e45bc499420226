/*
 * Combines three callbacks for MainActivity. As a Retrofit callback it handles the update check:
 * when the server reports an update, it opens UpdateActivity with the update info and the force
 * flag, and a forced update replaces the task. As an OperationListener it reports favourites
 * changes, with a removal toast for mode 3 and an addition toast otherwise, then reloads
 * favourites. finishLoading ends a favourites page load: mode 1 hides the no-results layout, and
 * other modes step favoritesPage back by one.
 */
package app.favorites;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.backend.OperationListener;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.UpdateActivity;
import com.velvinex.kinohubster.models.UpdateCheckResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UpdateCheckCallback implements Callback, OperationListener {
    public final MainActivity activity;
    public final int mode;

    public UpdateCheckCallback(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public void onError(String str) {
        // Both modes show the same toast with the error message appended.
        switch (mode) {
            case 3:
                Toast.makeText(activity, "Ошибка: " + str, 0).show();
                return;
            default:
                Toast.makeText(activity, "Ошибка: " + str, 0).show();
                return;
        }
    }

    /**
     * Clears isFavoritesLoading so another page can be requested. Outside mode 1 the page counter
     * drops by one, so page 3 becomes 2 and the next request asks for page 3 again.
     */
    public void finishLoading() {
        switch (mode) {
            case 1:
                MainActivity mainActivity = activity;
                mainActivity.isFavoritesLoading = false;
                mainActivity.noResultsLayout.setVisibility(View.GONE);
                return;
            default:
                MainActivity mainActivity2 = activity;
                mainActivity2.isFavoritesLoading = false;
                mainActivity2.favoritesPage--;
                return;
        }
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // Network failures are only logged, and no update prompt is shown.
        Log.e("MainActivity", "Update check network error: " + th.getMessage(), th);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() != null) {
            UpdateCheckResponse updateCheckResponse = (UpdateCheckResponse) response.body();
            // Both flags must be true; a successful response without an update does nothing.
            if (updateCheckResponse.isSuccess() && updateCheckResponse.isUpdateAvailable()) {
                Intent intent = new Intent(activity, UpdateActivity.class);
                intent.putExtra("update_info", updateCheckResponse.getUpdate());
                intent.putExtra("force_update", updateCheckResponse.isForceUpdate());
                if (updateCheckResponse.isForceUpdate()) {
                    // 268468224 is FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_CLEAR_TASK,
                    // so a forced update clears the existing task and Back cannot return to
                    // MainActivity.
                    intent.addFlags(268468224);
                }
                activity.startActivity(intent);
                return;
            }
            return;
        }
        // Non-2xx responses log only the HTTP code.
        Log.e("MainActivity", "Update check failed: " + response.code());
    }

    @Override // app.backend.OperationListener
    public void onSuccess() {
        int i = mode;
        MainActivity mainActivity = activity;
        switch (i) {
            case 3:
                Toast.makeText(mainActivity, "Удалено из избранного", 0).show();
                // Favourites are reloaded before the adapter is told to redraw.
                mainActivity.loadFavorites();
                mainActivity.movieAdapter.notifyDataSetChanged();
                return;
            default:
                Toast.makeText(mainActivity, "Добавлено в избранное", 0).show();
                mainActivity.loadFavorites();
                mainActivity.movieAdapter.notifyDataSetChanged();
                return;
        }
    }
}
