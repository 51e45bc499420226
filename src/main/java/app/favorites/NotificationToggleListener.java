/*
 * Reacts to MainActivity's notifications switch in mode 0; other modes do nothing. Turning it on
 * checks the POST_NOTIFICATIONS runtime permission on Android 13 and newer, and either launches
 * the permission request or explains that notifications are blocked. When the permission is not
 * needed or already granted, it sends toggleNotifications with 1 for the device id. Turning it off
 * always sends 0. NotificationToggleCallback then saves the preference or reverts the switch.
 */
package app.favorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import app.api.ApiClient;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvinex.kinohubster.MainActivity;

public final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final KeyEvent.Callback host;
    public final int mode;

    public NotificationToggleListener(KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.host = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) host;
                if (z) {
                    // Below Android 13 there is no runtime notification permission, so the request
                    // goes straight to the server.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(mainActivity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        // A due rationale means the user denied once but can still be asked, so
                        // the system prompt is shown again.
                        if (mainActivity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            mainActivity.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                        } else {
                            SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                            // No rationale after an earlier request means the permission is
                            // blocked for good. The app_prefs flag tells this apart from a first
                            // request, which also has no rationale.
                            if (sharedPreferences.getBoolean("has_asked_notification_permission", false)) {
                                // Unchecking here calls this listener again with false, which
                                // sends a disable request to the server.
                                mainActivity.notificationSwitch.setChecked(false);
                                new MaterialAlertDialogBuilder(mainActivity).setTitle("Уведомления заблокированы").setMessage("Вы заблокировали уведомления нашему приложению в настройках телефона. Чтобы включить уведомления, откройте настройки приложения.").setPositiveButton("ОК", null).show();
                            } else {
                                // The flag is written before the launch, so a later denial is
                                // recognised as permanent.
                                sharedPreferences.edit().putBoolean("has_asked_notification_permission", true).apply();
                                mainActivity.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                            }
                        }
                    } else {
                        String deviceToken = mainActivity.sessionManager.getDeviceId();
                        // The callback carries the requested state so it can save or undo it.
                        ApiClient.getApiService().toggleNotifications(deviceToken, 1).enqueue(new NotificationToggleCallback(mainActivity, true));
                    }
                } else {
                    String deviceToken2 = mainActivity.sessionManager.getDeviceId();
                    ApiClient.getApiService().toggleNotifications(deviceToken2, 0).enqueue(new NotificationToggleCallback(mainActivity, false));
                }
                return;
            default:
                return;
        }
    }
}
