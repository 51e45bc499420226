package androidx.core.graphics;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The channel that push notifications are posted to (API 26 and later).
 */
public final class a_2 {

    public static NotificationChannel g() {
        return new NotificationChannel("kinohubster_notifications", "Кинохабстер",
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static void v(NotificationChannel channel) {
        channel.setDescription("Уведомления о новых фильмах");
        channel.enableVibration(true);
    }
}
