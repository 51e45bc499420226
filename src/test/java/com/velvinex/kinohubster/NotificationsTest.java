/*
 * Drives the main screen and the Firebase messaging service under Robolectric against the stub
 * backend. It checks the notification switch and its permission flow, pushes turned into
 * notifications and in-app banners, OPEN_MOVIE intents and FCM token updates. The helpers read the
 * notifications prefs, this device's id from BackendRegistry, and the notifications posted to the
 * shadow NotificationManager. They also recover the intent behind a notification's tap or action
 * without launching it. Each test starts from main() or its own activity build, then waits on stub
 * request counts or on prefs, because the server calls finish asynchronously.
 */
package com.velvinex.kinohubster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.backend.BackendRegistry;
import com.google.firebase.messaging.RemoteMessage;
import com.velvinex.kinohubster.services.MyFirebaseMessagingService;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class NotificationsTest extends AppTestBase {

    /**
     * Mode 0 is MODE_PRIVATE. The switch tests read the notifications_enabled flag from this file.
     */
    private SharedPreferences prefs() { return app.getSharedPreferences("notifications_prefs", 0); }

    private String device() { return BackendRegistry.getInstance(app).getDeviceId(); }

    /**
     * Returns every notification posted so far. Tests that need one particular notification filter
     * by title, or clear the manager first, instead of relying on position.
     */
    private List<Notification> shown() { return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications(); }

    /**
     * A notification without a title throws here, so a missing title fails the test instead of
     * comparing null.
     */
    private static String title(Notification n) { return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(); }

    /**
     * Builds a data-only message from alternating keys and values: msg("title", "A", "open_id",
     * "7") adds two entries. An odd argument count would throw on the missing value.
     */
    private static RemoteMessage msg(String... kv) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("x@fcm.googleapis.com");
        for (int i = 0; i < kv.length; i += 2) b.addData(kv[i], kv[i + 1]);
        return b.build();
    }

    /** The intent a notification's tap (-1) or action i starts. */
    private static Intent started(Notification n, int i) {
        // -1 picks contentIntent and any other i picks the i-th action's PendingIntent. The shadow
        // returns the Intent the PendingIntent was built from, so nothing is launched.
        return shadowOf(i < 0 ? n.contentIntent : n.actions[i].actionIntent).getSavedIntent();
    }

    /**
     * Sets the stub's latest version code to 1 before start. It then drains every activity started
     * during launch, so a later getNextStartedActivity sees only what the test triggers.
     */
    private MainActivity main() throws Exception {
        stub.latestVersionCode = 1;
        MainActivity m = startMain();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return m;
    }

    /** Job: the switch turns notifications off/on at the server for this device and keeps the choice. */
    @Test
    public void switchSyncsServerAndPrefs() throws Exception {
        // Granting POST_NOTIFICATIONS up front lets the switch start checked and be turned back on
        // without the permission flow.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity m = main();
        assertTrue(m.notificationSwitch.isChecked());
        // Start-up alone has already left the device enabled at the stub.
        assertEquals(Boolean.TRUE, stub.notificationsEnabled(device()));

        m.notificationSwitch.setChecked(false);
        // The pref is written after the server answers, so it is polled. The default of true makes
        // a missing key count as not yet written.
        assertTrue(waitFor(() -> !prefs().getBoolean("notifications_enabled", true), 5000));
        assertEquals(Boolean.FALSE, stub.notificationsEnabled(device()));
        assertEquals("Уведомления отключены", ShadowToast.getTextOfLatestToast());

        m.notificationSwitch.setChecked(true);
        assertTrue(waitFor(() -> prefs().getBoolean("notifications_enabled", false), 5000));
        assertEquals(Boolean.TRUE, stub.notificationsEnabled(device()));
    }

    /** A refused answer (unknown device) puts the switch back once, keeps prefs, sends nothing more. */
    @Test
    public void refusedToggleRevertsSwitchWithoutResending() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity m = main();
        // Swapping the stored device id after start makes the stub refuse the next toggle.
        app.getSharedPreferences("device_info", 0).edit().putString("device_id", "unknown-device").commit();

        m.notificationSwitch.setChecked(false);
        assertTrue(waitFor(() -> "Ошибка обновления настроек".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A condition that never holds makes waitFor use its whole second, so a re-toggle caused
        // by the revert would have time to reach the stub before the count.
        waitFor(() -> false, 1000);
        assertEquals("the revert must not send a new toggle", 1, stub.count("/toggle-notifications"));
        // The switch is checked again, but the key was never written: a refused toggle stores no
        // choice.
        assertTrue(m.notificationSwitch.isChecked());
        assertFalse(prefs().contains("notifications_enabled"));
    }

    /** No POST_NOTIFICATIONS: the first turn-on asks (flag set, nothing sent); once asked, it reverts with a dialog. */
    @Test
    public void turningOnWithoutPermissionAsksThenExplains() throws Exception {
        // A stored false makes the switch start unchecked, and no permission is granted here, so
        // turning it on goes through the permission path.
        prefs().edit().putBoolean("notifications_enabled", false).commit();
        MainActivity m = main();
        assertFalse(m.notificationSwitch.isChecked());
        // Kept to prove that the request below is new, not one made during start-up.
        ShadowActivity.PermissionsRequest before = shadowOf(m).getLastRequestedPermission();

        m.notificationSwitch.setChecked(true);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertNotSame(before, asked);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        // The asked flag lives in app_prefs, not in notifications_prefs.
        assertTrue(app.getSharedPreferences("app_prefs", 0).getBoolean("has_asked_notification_permission", false));

        m.notificationSwitch.setChecked(false);
        // Turning off still reaches the server, which gives a known point to wait on before the
        // second turn-on.
        assertTrue(waitFor(() -> stub.count("enabled=0") > 0, 5000));
        m.notificationSwitch.setChecked(true);
        // With the flag already set and still no permission, the second turn-on is undone at once
        // and the blocked-permission dialog shows instead of a new request.
        assertFalse(m.notificationSwitch.isChecked());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("заблокировали"));
        // A short fixed wait, so a late enable request would be counted.
        waitFor(() -> false, 300);
        assertEquals("never enabled without permission", 0, stub.count("enabled=1"));
    }

    /** Job: a push shows a notification with a watch action and an in-app banner whose tap opens the movie. */
    @Test
    public void pushShowsNotificationAndBannerThatOpensMovie() throws Exception {
        MainActivity m = main();
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The open_id 101 is what both the tap and the watch action must carry as movie_id.
        s.onMessageReceived(msg("title", "Новинка", "message", "Уже в каталоге", "open_id", "101"));

        Notification n = shown().get(0);
        assertEquals("Новинка / Уже в каталоге / Смотреть",
                title(n) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " / " + n.actions[0].title);
        Thread.sleep(2); // notification ids come from the wall clock: another millisecond
        s.onMessageReceived(msg("title", "Ещё", "open_id", "102"));
        // Found by title rather than by index, since the order of shown() is not relied on.
        Notification later = shown().stream().filter(x -> "Ещё".equals(title(x))).findFirst().get();
        // -1 checks the tap intent and 0 the first action. Both carry OPEN_MOVIE and their own
        // notification's id, so the two notifications do not share one intent.
        for (int i : new int[] {-1, 0}) {
            assertEquals("OPEN_MOVIE", started(n, i).getAction());
            assertEquals("101", started(n, i).getStringExtra("movie_id"));
            assertEquals("each notification opens its own movie", "102", started(later, i).getStringExtra("movie_id"));
        }

        // The banner is added on the main looper after the push, so overlayView is polled.
        assertTrue(waitFor(() -> m.overlayView != null, 2000));
        View banner = m.overlayView;
        // The banner hangs directly off the activity's root view with id main.
        assertSame(m.findViewById(R.id.main), banner.getParent());
        assertEquals("Новинка", ((TextView) banner.findViewById(R.id.tvTitle)).getText().toString());
        // Tapping detaches the banner and starts WebViewActivity on the stub's base URL plus
        // /app/101, the id the push carried.
        banner.performClick();
        assertNull(banner.getParent());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(stub.url() + "/app/101", open.getStringExtra("movie_url"));
    }

    /** Banner one at a time, closed by its icon or after 5 s; no title gives the app name, an "open_<id>" key the id,
     *  no id no action; switched off, nothing shows. */
    @Test
    public void bannerAndMessageRules() throws Exception {
        MainActivity m = main();
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The id 105 is taken from the key name open_105.
        s.onMessageReceived(msg("open_105", "1"));
        Notification n = shown().get(0);
        // A message without a title falls back to the app name.
        assertEquals("Кинохабстер", title(n));
        assertEquals("105", started(n, 0).getStringExtra("movie_id"));
        // Clearing the posted notifications makes get(0) below the notification of the next
        // message.
        app.getSystemService(NotificationManager.class).cancelAll();
        s.onMessageReceived(msg("title", "B"));
        n = shown().get(0);
        // Without any open key there is no watch action, and the tap intent has no OPEN_MOVIE
        // action.
        assertTrue(n.actions == null || n.actions.length == 0);
        assertNull(started(n, -1).getAction());
        ShadowLooper.idleMainLooper();
        // The banner on screen still shows the first message's fallback title, so message B,
        // arriving while it was up, did not replace it.
        View first = m.overlayView;
        assertEquals("Кинохабстер", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        first.findViewById(R.id.ivClose).performClick();
        assertNull(first.getParent());
        assertNull(m.overlayView);

        s.onMessageReceived(msg("title", "C"));
        // 4900 ms after message C its banner is still attached. 200 ms more passes the 5 s mark
        // and the banner is gone.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        View third = m.overlayView;
        assertNotNull(third.getParent());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(third.getParent());

        // Switched off through the pref alone, a push posts no notification and shows no banner.
        prefs().edit().putBoolean("notifications_enabled", false).commit();
        s.onMessageReceived(msg("title", "D", "open_id", "101"));
        ShadowLooper.idleMainLooper();
        assertTrue(shown().stream().noneMatch(x -> "D".equals(title(x))));
        assertNull(m.overlayView);
    }

    /** OPEN_MOVIE opens the movie once on a cold start and per new intent; without an id, nothing. */
    @Test
    public void openMovieIntentOpensPage() throws Exception {
        // Built directly instead of through main(), so the OPEN_MOVIE intent is the launch intent
        // of a cold start.
        stub.latestVersionCode = 1;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent cold = new Intent(app, MainActivity.class).setAction("OPEN_MOVIE").putExtra("movie_id", "103");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, cold).setup();
        // Gives the cold-start handling 800 ms to open the page before checking that exactly one
        // activity was started.
        waitFor(() -> false, 800);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(stub.url() + "/app/103", open.getStringExtra("movie_url"));
        assertNull("opened once", shadowOf(app).getNextStartedActivity());

        // pause, newIntent and resume act like a running activity receiving a second OPEN_MOVIE.
        // It opens 104 once.
        c.pause().newIntent(new Intent(app, MainActivity.class).setAction("OPEN_MOVIE").putExtra("movie_id", "104")).resume();
        assertEquals(stub.url() + "/app/104", shadowOf(app).getNextStartedActivity().getStringExtra("movie_url"));
        assertNull("opened once", shadowOf(app).getNextStartedActivity());
        // An OPEN_MOVIE without movie_id starts nothing.
        c.newIntent(new Intent(app, MainActivity.class).setAction("OPEN_MOVIE"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job: a new FCM token reaches the server for this device; the same one is not resent. */
    @Test
    public void newTokenSentOnlyWhenChanged() throws Exception {
        main();
        // Start-up may already send a token update, so the count is taken against this baseline.
        int before = stub.count("/device/update-token");
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        s.onNewToken("tok-1");
        assertTrue(waitFor(() -> "tok-1".equals(stub.lastToken), 5000));
        // The stub stores the token under this device's id.
        assertEquals("tok-1", stub.tokens.get(device()));
        s.onNewToken("tok-1");
        waitFor(() -> false, 500);
        // Two onNewToken calls with tok-1 produced one request, so a repeated token is not resent.
        assertEquals(before + 1, stub.count("/device/update-token"));
        s.onNewToken("tok-2");
        assertTrue(waitFor(() -> "tok-2".equals(stub.tokens.get(device())), 5000));
    }
}
