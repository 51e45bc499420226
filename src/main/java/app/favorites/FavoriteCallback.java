/*
 * Reports the outcome of a favorite add or remove request on the WebViewActivity. Success
 * refreshes the favorite icon and shows a toast naming the finished operation. Failure shows a
 * toast with the error text.
 */
package app.favorites;

import android.widget.Toast;

import app.backend.OperationListener;
import com.velvinex.kinohubster.WebViewActivity;

public final class FavoriteCallback implements OperationListener {
    // 0 — удаление из избранного, иначе добавление
    public final int action;
    public final WebViewActivity activity;

    public FavoriteCallback(WebViewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        // Обновляем иконку избранного
        activity.updateFavoriteIcon();

        // Показываем сообщение для обоих действий
        Toast.makeText(activity, action == 0 ? "Удалено из избранного" : "Добавлено в избранное",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onError(String error) {
        // The error is appended as given, so a null error is shown as the text "null".
        Toast.makeText(activity, "Ошибка: " + error, Toast.LENGTH_SHORT).show();
    }
}
