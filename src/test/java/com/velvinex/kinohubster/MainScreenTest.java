/*
 * Checks the splash hand-over and the main screen's start-up, update offer, back dialog, destroy
 * handling and privacy link against the stub backend. It also holds static helpers for the other
 * screens' tests: they seed favorites on the stub, change base_url, run a search, fetch bound list
 * holders and find started intents. Each helper that waits idles the main looper through waitFor
 * until the stub or the screen reaches the expected state.
 */
package com.velvinex.kinohubster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.GridViewHolder;
import app.backend.AnalyticsManager;
import app.backend.BackendRegistry;
import app.backend.ImageResourceLoader;
import com.google.gson.JsonObject;
import com.velvinex.kinohubster.models.Movie;
import com.velvinex.kinohubster.models.UpdateInfo;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stub.StubBackend;

/** Splash hand-over and the main screen's start, back and privacy link; shared steps for the other screens' tests. */
public class MainScreenTest extends AppTestBase {
    /** Points the app at another base URL (Remote Config default), as the host does. */
    static void baseUrl(Application app, String url) throws InterruptedException {
        // The host reads base_url from Remote Config, so new defaults are set and the helper waits
        // until getString returns the new URL before the next request is made.
        var rc = AnalyticsManager.getInstance(app).remoteConfig;
        rc.setDefaultsAsync(Map.of("base_url", url));
        assertTrue(waitFor(() -> url.equals(rc.getString("base_url")), 5000));
    }

    /**
     * Stores one JSON entry per movie id in the device's favorites, creating the map on first use;
     * the LinkedHashMap keeps insertion order, and the stub is locked because its server thread
     * reads the same maps.
     */
    static void fav(StubBackend s, String dev, int... ids) {
        synchronized (s) {
            for (int id : ids) {
                JsonObject o = new JsonObject();
                o.addProperty("movie_id", id);
                s.favorites.computeIfAbsent(dev, k -> new LinkedHashMap<>()).put(id, o);
            }
        }
    }

    /**
     * The search request count is taken before the query is sent, so the wait ends only on a new
     * search request that has finished loading.
     */
    static void search(StubBackend s, MainActivity a, String q) throws InterruptedException {
        int n = s.count("/search?");
        a.searchInput.setText(q);
        a.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> s.count("/search?") > n && !a.isLoading, 5000);
    }

    /** The bound holder at pos, scrolled into view. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int pos) throws InterruptedException {
        list.scrollToPosition(pos);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 2000);
        return list.findViewHolderForAdapterPosition(pos);
    }

    static GridViewHolder cell(MainActivity a, int pos) throws InterruptedException { return (GridViewHolder) holder(a.movieList, pos); }

    /**
     * Returns the resource id the view's drawable was created from, which is how the tests tell
     * the bookmark and heart icons apart.
     */
    static int icon(ImageView v) { return shadowOf(v.getDrawable()).getCreatedFromResId(); }

    static List<Integer> ids(List<?> movies) { return movies.stream().map(m -> ((Movie) m).getId()).collect(Collectors.toList()); }

    /** The next started activity with this class or action, skipping others (the permission request). */
    static Intent started(Application app, String what) {
        // Each started intent that does not match is consumed and discarded, so a later call
        // cannot see it; null means no match was left.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return i;
        return null;
    }

    static String dialogText(int id) { return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString(); }

    @Test public void splashHandsOverToMainAfterItsDelay() {
        // Nothing may start after 1400 ms of main-looper time; 100 ms later, 1500 ms in total,
        // MainActivity must be started and the splash finishing.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test public void startRegistersDeviceOffersUpdateAndFillsFavoritesRow() throws Exception {
        // Favorites are seeded as 101 then 104, and the row must show them as 104, 101; the update
        // offer for version 1.1 must be optional and must not clear the task.
        String id = BackendRegistry.getInstance(app).getDeviceId();
        fav(stub, id, 101, 104);
        MainActivity a = startMain();
        assertTrue(stub.devices.containsKey(id));
        assertNull("registered without a token", stub.tokens.get(id));
        assertEquals(1, stub.count("/check-update?version_code=1&device_id=" + id));
        Intent up = started(app, UpdateActivity.class.getName());
        assertEquals("1.1", ((UpdateInfo) up.getSerializableExtra("update_info")).getVersionName());
        assertFalse(up.getBooleanExtra("force_update", true));
        assertEquals(0, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(List.of(104, 101), ids(a.featuredAdapter.movies));
        assertEquals(View.VISIBLE, a.featuredList.getVisibility());
        View row = holder(a.featuredList, 0).itemView;
        assertEquals("Дом у озера", ((TextView) row.findViewById(R.id.tv_movie_title)).getText().toString());
        assertEquals("драма, детектив", ((TextView) row.findViewById(R.id.tv_movie_genres)).getText().toString());
        // A new process keeps the id: singletons dropped, preferences kept.
        BackendRegistry.instance = null;
        ImageResourceLoader.instance = null;
        // The second activity must register again, leaving only the one device on the stub, and
        // fetch favorites a second time.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> stub.count("/device/register") == 2, 8000));
        assertEquals(Set.of(id), stub.devices.keySet());
        assertEquals(2, stub.count("/favorites?device_id=" + id));
    }

    /**
     * A forced update must start with both NEW_TASK and CLEAR_TASK, and with no favorites the row
     * stays hidden; after the latest version drops to 1, a second start must offer no update.
     */
    @Test public void forcedUpdateClearsTheTaskAndNoneWhenCurrentOrRowEmpty() throws Exception {
        stub.forceUpdate = true;
        MainActivity a = startMain();
        Intent up = started(app, UpdateActivity.class.getName());
        assertTrue(up.getBooleanExtra("force_update", false));
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, up.getFlags() & task);
        assertEquals(View.GONE, a.featuredList.getVisibility());
        stub.latestVersionCode = 1;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> stub.count("/check-update") == 2 && stub.count("/device/register") == 2, 8000));
        // Gives any late update intent 200 ms to appear before checking that none was started.
        waitFor(() -> false, 200);
        assertNull(started(app, UpdateActivity.class.getName()));
    }

    /**
     * The negative button only closes the dialog; the positive one finishes the activity.
     */
    @Test public void backAsksBeforeClosing() throws Exception {
        stub.latestVersionCode = 1;
        MainActivity a = startMain();
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Закрыть приложение?", dialogText(androidx.appcompat.R.id.alertTitle));
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    /** Destroyed (as on rotation), the screen stops the search card's endless animations. */
    @Test public void destroyStopsSearchCardAnimations() throws Exception {
        // Only create is run, which must already start both animations, so destroy can be checked
        // on its own.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity a = c.get();
        assertTrue(a.colorAnimation.isStarted() && a.elevationAnimator.isStarted());
        c.destroy();
        assertFalse(a.colorAnimation.isStarted());
        assertFalse(a.elevationAnimator.isStarted());
        // finish the start's own requests so that their answers don't reach the next case
        awaitStartUp(a);
    }

    @Test public void privacyButtonOpensItsLink() throws Exception {
        stub.latestVersionCode = 1;
        // The privacy button must start a VIEW intent carrying the link.
        startMain().findViewById(R.id.privacyPolicyButton).performClick();
        assertEquals("https://t.me/example_channel", started(app, Intent.ACTION_VIEW).getDataString());
    }
}
