/*
 * Serves two roles, picked by the constructor. With no arguments, target is a main-looper Handler
 * and recycle releases BitmapHolders, with enabled used as a reentrancy flag. With a MainActivity
 * and a state, it is the Retrofit callback for the notification toggle request. On success it
 * stores the requested state in notifications_enabled and shows a toast. On any failure it sets
 * the switch back to the opposite of the requested state without sending a new request.
 */
package app.favorites;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import engine.BitmapHolder;
import app.resource.ResourceMessageCallback;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.models.DeviceRegistrationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NotificationToggleCallback implements Callback {
    public final Object target;
    /**
     * The requested notification state in the callback role; in the recycler role, true while a
     * recycle is running.
     */
    public boolean enabled;

    public NotificationToggleCallback() {
        this.target = new Handler(Looper.getMainLooper(), new ResourceMessageCallback());
    }

    public NotificationToggleCallback(MainActivity mainActivity, boolean z) {
        this.target = mainActivity;
        this.enabled = z;
    }

    // Recycles right away unless a recycle is already running or forced; otherwise posts it to the main-thread handler
    public synchronized void recycle(BitmapHolder bitmapHolder, boolean z) {
        // A recycle started from inside bitmapHolder.recycle() sees enabled as true and is posted
        // to the handler as message 1, so recycles never nest. The Handler cast holds only for the
        // no-argument constructor.
        if (!this.enabled && !z) {
            this.enabled = true;
            bitmapHolder.recycle();
            this.enabled = false;
        } else {
            ((Handler) this.target).obtainMessage(1, bitmapHolder).sendToTarget();
        }
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        Log.e("MainActivity", "Toggle notifications failed: " + th.getMessage(), th);
        MainActivity mainActivity = (MainActivity) this.target;
        // The user already moved the switch, so it goes back to the opposite of the requested
        // state; a failed enable unchecks it.
        revert(mainActivity, !this.enabled);
        Toast.makeText(mainActivity, "Ошибка соединения", 0).show();
    }

    @Override
    public void onResponse(Call call, Response response) {
        boolean z = this.enabled;
        MainActivity mainActivity = (MainActivity) this.target;
        // Success needs an HTTP 2xx, a body and the body's own success flag; only then is the
        // preference written.
        if (response.isSuccessful() && response.body() != null && ((DeviceRegistrationResponse) response.body()).isSuccess()) {
            mainActivity.prefs.edit().putBoolean("notifications_enabled", z).apply();
            if (z) {
                Toast.makeText(mainActivity, "Уведомления включены", 0).show();
                return;
            } else {
                Toast.makeText(mainActivity, "Уведомления отключены", 0).show();
                return;
            }
        }
        Log.e("MainActivity", "Failed to toggle notifications");
        // Every other outcome leaves the preference unchanged and restores the switch.
        revert(mainActivity, !z);
        Toast.makeText(mainActivity, "Ошибка обновления настроек", 0).show();
    }

    // The switch goes back without its listener, so the undo sends no request of its own.
    private static void revert(MainActivity mainActivity, boolean checked) {
        mainActivity.notificationSwitch.setOnCheckedChangeListener(null);
        mainActivity.notificationSwitch.setChecked(checked);
        mainActivity.notificationSwitch.setOnCheckedChangeListener(new NotificationToggleListener(mainActivity, 0));
    }
}
