/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived checks a user preference, gathers
 * a title, body and optional movie ID from the notification payload and the data map, posts a
 * system notification that opens MainActivity, then relays the same values as a local broadcast.
 * onNewToken stores each refreshed token in the token manager's preferences and reports it with
 * the device ID to the backend only when it differs from the stored one. showNotification calls
 * createNotificationChannel before building, so the channel exists on API 26 and later before the
 * first notify.
 */
package com.velvinex.kinohubster.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiClient;
import app.backend.BackendRegistry;
import app.backend.FirebaseTokenManager;
import common.RegistrationListener;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.R;
import com.velvinex.kinohubster.models.UpdateTokenRequest;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";
    static final String CHANNEL_ID = "kinohubster_notifications";
    private static final String PREFS_NOTIFICATIONS = "notifications_prefs";
    private static final String KEY_NOTIFICATIONS_ENABLED = "notifications_enabled";
    
    /**
     * Action of the local broadcast sent by sendInAppNotification; receivers read the extras
     * "title", "message" and "open_id", any of which may be null.
     */
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.velvinex.kinohubster.NOTIFICATION_RECEIVED";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        
        // Notifications can be switched off in the app settings
        SharedPreferences prefs = getSharedPreferences(PREFS_NOTIFICATIONS, MODE_PRIVATE);
        // Defaults to true, so notifications stay on until the preference has been written as
        // false.
        boolean notificationsEnabled = prefs.getBoolean(KEY_NOTIFICATIONS_ENABLED, true);
        
        if (!notificationsEnabled) {
            return;
        }

        String title = null;
        String body = null;
        
        // Notification-payload fields win; the data map's "title" and "message" only fill values
        // that are still null afterwards.
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            title = notification.getTitle();
            body = notification.getBody();
        }
        
        String openId = null;
        
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            
            if (data.containsKey("open_id")) {
                openId = data.get("open_id");
            }
            
            // Otherwise the ID is taken from the first key of the form "open_<id>"
            if (openId == null) {
                for (String key : data.keySet()) {
                    if (key.startsWith("open_") && !key.equals("open_id")) {
                        // "open_" is five characters, so a key "open_123" yields "123"; a bare
                        // "open_" key yields an empty, non-null ID, which still takes the
                        // movie-opening branch in showNotification.
                        openId = key.substring(5);
                        break;
                    }
                }
            }
            
            if (title == null) {
                title = data.get("title");
            }
            if (body == null) {
                body = data.get("message");
            }
        }
        
        // Title and body may both be null here; showNotification substitutes defaults, while the
        // broadcast passes the nulls through unchanged.
        showNotification(title, body, openId);
        if (isAppInForeground()) {
            sendInAppNotification(title, body, openId);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        
        FirebaseTokenManager tokenManager = FirebaseTokenManager.getInstance(this);
        // The old value must be read before the put below; reading it afterwards would always
        // match the new token and no update would be sent.
        String oldToken = ((SharedPreferences) tokenManager.state).getString("firebase_token", null);
        ((SharedPreferences) tokenManager.state).edit().putString("firebase_token", token).apply();
        
        // Only a changed token is sent to the server
        if (oldToken == null || !oldToken.equals(token)) {
            String deviceId = ((BackendRegistry) tokenManager.holder).getDeviceId();
            
            UpdateTokenRequest request = new UpdateTokenRequest();
            request.setDeviceId(deviceId);
            request.setFirebaseToken(token);
            
            // The request runs asynchronously and the token is already saved locally whatever the
            // server answers, so a later onNewToken with the same token sends nothing.
            ApiClient.getApiService().updateDeviceToken(request).enqueue(new RegistrationListener(8));
        }
    }

    /**
     * Returns true unconditionally, so every message that passes the preference check is both
     * posted and broadcast.
     */
    private boolean isAppInForeground() {
        return true;
    }
    
    private void sendInAppNotification(String title, String body, String id) {
        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
        intent.putExtra("title", title);
        intent.putExtra("message", body);
        intent.putExtra("open_id", id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.create();
            NotificationChannels.setUp(channel);
            
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel whose ID already exists does not add a second one, so repeating
            // this for each notification leaves a single channel.
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showNotification(String title, String message, String id) {
        createNotificationChannel();
        // Truncates the millisecond clock to its low 32 bits, so the ID may be negative, and two
        // messages in the same millisecond share an ID, the second replacing the first. Doubling
        // wraps in int arithmetic but keeps parity, so 2n stays even and 2n+1 odd, and a
        // notification's tap and button codes never collide.
        int notificationId = (int) System.currentTimeMillis();

        Intent notificationIntent;
        if (id != null) {
            notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction("OPEN_MOVIE");
            notificationIntent.putExtra("movie_id", id);
            // With CLEAR_TOP and SINGLE_TOP, a running MainActivity at the top of the task
            // receives the intent through onNewIntent instead of being recreated.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        
        // FLAG_IMMUTABLE is required when targeting API 31 and later. FLAG_ONE_SHOT lets the
        // intent fire only once. Request codes 2 * notificationId (tap) and 2 * notificationId + 1
        // (button) keep each notification's PendingIntents apart from an earlier one's; one that
        // replaces a notification of the same id updates them to its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2 * notificationId, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title != null ? title : "Кинохабстер")
                .setContentText(message != null ? message : "")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        
        // Extra action button that opens the movie
        if (id != null) {
            Intent actionIntent = new Intent(this, MainActivity.class);
            actionIntent.setAction("OPEN_MOVIE");
            actionIntent.putExtra("movie_id", id);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            // PendingIntent matching ignores extras and flags, so this intent would equal the
            // content intent. The odd request code keeps the two apart.
            PendingIntent actionPendingIntent = PendingIntent.getActivity(this, 2 * notificationId + 1, actionIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            builder.addAction(R.drawable.ic_notification, "Смотреть", actionPendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }
}
