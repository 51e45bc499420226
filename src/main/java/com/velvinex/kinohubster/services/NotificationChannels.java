/*
 * Builds the push notification channel in two steps. create makes it with the messaging service's
 * channel id, and setUp adds the description and turns on vibration.
 */
package com.velvinex.kinohubster.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The channel that push notifications are posted to (API 26 and later).
 */
public final class NotificationChannels {

    public static NotificationChannel create() {
        // IMPORTANCE_HIGH lets these notifications show as heads-up alerts.
        return new NotificationChannel(MyFirebaseMessagingService.CHANNEL_ID, "Кинохабстер",
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setUp(NotificationChannel channel) {
        channel.setDescription("Уведомления о новых фильмах");
        channel.enableVibration(true);
    }
}
