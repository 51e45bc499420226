/*
 * Handles the update screen's buttons by action code. Code 0 starts the in-app download of the
 * update APK, 1 opens the APK link in another app, and any other code closes the activity. Both
 * download codes require updateInfo with a non-null APK URL and show an error toast otherwise. On
 * Android 8.0 and later, code 0 first checks whether the app may install packages. If it may not,
 * a dialog appears whose positive button runs DialogActionListener with action 1, and no download
 * starts.
 */
package app.favorites;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvinex.kinohubster.UpdateActivity;
import com.velvinex.kinohubster.models.UpdateInfo;

public final class UpdateButtonListener implements View.OnClickListener {
    public final int action;
    public final UpdateActivity activity;

    public UpdateButtonListener(UpdateActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        switch (action) {
            case 0: {
                UpdateInfo updateInfo = activity.updateInfo;
                // The check comes before the permission check, so a missing URL never opens the
                // permission dialog.
                if (updateInfo == null || updateInfo.getApkUrl() == null) {
                    Toast.makeText(activity, "Ошибка: нет ссылки для загрузки", Toast.LENGTH_SHORT).show();
                } else {
                    // Проверяем разрешение на установку из неизвестных источников (Android 8.0+)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        !activity.getPackageManager().canRequestPackageInstalls()) {
                        // Показываем диалог с запросом разрешения
                        new MaterialAlertDialogBuilder(activity)
                            .setTitle("Требуется разрешение")
                            .setMessage("Для установки обновления необходимо разрешить установку из неизвестных источников. Это безопасно и необходимо для обновления приложения.")
                            .setPositiveButton("Разрешить", new DialogActionListener(activity, 1))
                            .setNegativeButton("Отмена", null)
                            .show();
                    } else {
                        // Разрешение уже есть или старая версия Android, начинаем загрузку
                        activity.startDownload();
                    }
                }
                return;
            }
            case 1: {
                // Открываем ссылку на APK во внешнем приложении
                UpdateInfo updateInfo = activity.updateInfo;
                if (updateInfo == null || updateInfo.getApkUrl() == null) {
                    Toast.makeText(activity, "Ошибка: нет ссылки для загрузки", Toast.LENGTH_SHORT).show();
                } else {
                    String apkUrl = activity.updateInfo.getApkUrl();
                    // Uri.parse does not validate the string, so the URL is handed to whichever
                    // app claims the view intent as it is.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    // A forced update keeps the update screen open after the hand-off; otherwise
                    // the activity finishes.
                    if (!activity.isForced) {
                        activity.finish();
                    }
                }
                return;
            }
            default: {
                // Any code other than 0 and 1 closes the screen without checking isForced.
                activity.finish();
                return;
            }
        }
    }
}
