/*
 * Static wrappers around single platform calls. They look up or build two notification channels by
 * fixed ids, format java.time values, clip a canvas outside a rectangle, and enable StrictMode
 * unbuffered-IO detection. The framework calls used here exist only from API 26 on.
 */
package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.StrictMode;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class PlatformUtils {

    public static NotificationChannel getFallbackNotificationChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been registered.
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }
    
    /**
     * This only builds the object; the channel exists once it is passed to
     * NotificationManager.createNotificationChannel, after which the getter above finds it by the
     * same id.
     */
    public static NotificationChannel createFallbackNotificationChannel(String name) {
        return new NotificationChannel(
            "fcm_fallback_notification_channel", 
            name, 
            NotificationManager.IMPORTANCE_DEFAULT
        );
    }
    
    public static NotificationChannel getAvailabilityNotificationChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }
    
    /**
     * Uses the same id as the lookup above, but with high importance where the fallback channel
     * uses default importance.
     */
    public static NotificationChannel createAvailabilityNotificationChannel(String name) {
        return new NotificationChannel(
            "com.google.android.gms.availability", 
            name, 
            NotificationManager.IMPORTANCE_HIGH
        );
    }
    
    public static String formatIsoLocalDate(java.time.LocalDateTime dateTime) {
        // Keeps only year, month and day and drops the time part.
        return dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
    
    public static java.time.OffsetDateTime toUtcOffsetDateTime(java.time.Instant instant) {
        // The same instant, expressed with a zero offset.
        return instant.atOffset(ZoneOffset.UTC);
    }
    
    public static void clipCanvasOutRect(Canvas canvas, RectF rect) {
        // Removes the rectangle from the clip, so later drawing leaves that area untouched.
        canvas.clipOutRect(rect);
    }
    
    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
        // Flags reads and writes done without buffering on threads using this policy.
        builder.detectUnbufferedIo();
    }
}
