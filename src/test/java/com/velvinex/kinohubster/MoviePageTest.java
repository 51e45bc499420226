/*
 * Opens the movie page with different intents and checks which URL the WebView loads, the WebView
 * settings, the heart button's server calls, fullscreen video handling and the no-network dialog.
 * Pages are built straight from an intent, or from the intent MainActivity starts when a movie is
 * opened, so page tests need no running main screen. The heart's requests reach the stub backend,
 * and toasts are read through ShadowToast to see how each request ended.
 */
package com.velvinex.kinohubster;

import static com.velvinex.kinohubster.MainScreenTest.icon;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.*;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import androidx.appcompat.app.AlertDialog;
import app.backend.BackendRegistry;
import com.google.gson.Gson;
import com.velvinex.kinohubster.models.Movie;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class MoviePageTest extends AppTestBase {

    /**
     * Runs the full create, start and resume lifecycle, so the page has already chosen and loaded
     * its URL when this returns.
     */
    private WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private Intent page() { return new Intent(app, WebViewActivity.class); }

    /**
     * Joins the visibility of the fullscreen container, the WebView and the controls; 0 is
     * View.VISIBLE and 8 is View.GONE.
     */
    private static String vis(WebViewActivity a) {
        return a.fullscreenContainer.getVisibility() + "/" + a.webView.getVisibility() + "/" + a.controlsLayout.getVisibility();
    }

    /** Job: a movie opened from the main screen loads base_url/app/id; the heart adds/removes it at the server; back closes. */
    @Test
    public void movieOpenedFromMainLoadsPageAndTogglesFavorite() throws Exception {
        stub.latestVersionCode = 1;
        MainActivity main = startMain();
        main.openMovie(new Gson().fromJson(stub.catalog.get(101), Movie.class));
        WebViewActivity a = open(shadowOf(app).getNextStartedActivity());
        String device = BackendRegistry.getInstance(app).getDeviceId();
        // The page must load base_url/app/101, never allow mixed content and deny file access; the
        // heart starts empty because 101 is not a favorite yet.
        assertEquals(stub.url() + "/app/101", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.webView.getSettings().getMixedContentMode());
        assertFalse(a.webView.getSettings().getAllowFileAccess());
        assertEquals(R.drawable.ic_favorite_border, icon(a.favoriteButton));

        a.favoriteButton.performClick();
        assertTrue(waitFor(() -> "Добавлено в избранное".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(stub.favoritesOf(device).contains(101));
        assertEquals(R.drawable.ic_favorite_filled, icon(a.favoriteButton));

        a.favoriteButton.performClick();
        assertTrue(waitFor(() -> "Удалено из избранного".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(stub.favoritesOf(device).contains(101));
        assertEquals(R.drawable.ic_favorite_border, icon(a.favoriteButton));

        a.backButton.performClick();
        assertTrue(a.isFinishing());
    }

    /** A web movie_url is loaded as given; a non-web one falls back to base_url/app/id; nothing at all closes. */
    @Test
    public void urlChoiceRules() {
        // An https movie_url is loaded as given; with only an id and no Movie extra the heart is
        // hidden.
        WebViewActivity a = open(page().putExtra("movie_url", "https://example.org/x").putExtra("movie_id", 5));
        assertEquals("https://example.org/x", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("no movie object, no heart", View.GONE, a.favoriteButton.getVisibility());

        // A javascript URL is not loaded; the page falls back to base_url/app/id instead.
        a = open(page().putExtra("movie_url", "javascript:alert(1)").putExtra("movie_id", 102));
        assertEquals(stub.url() + "/app/102", shadowOf(a.webView).getLastLoadedUrl());

        a = open(page());
        assertTrue(a.isFinishing());
    }

    /** A refused or unreachable favorite change shows the error and keeps the icon. */
    @Test
    public void failedFavoriteChangeShowsErrorAndKeepsIcon() throws Exception {
        stub.latestVersionCode = 1;
        MainActivity main = startMain();
        // Movie 999 is not in the stub's catalog, so the server refuses the add and the toast
        // shows its message.
        main.openMovie(new Gson().fromJson("{\"id\":999}", Movie.class));
        WebViewActivity a = open(shadowOf(app).getNextStartedActivity());

        a.favoriteButton.performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("Ошибка: Фильм 999 не найден", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_border, icon(a.favoriteButton));

        ShadowToast.reset();
        // With the stub stopped the request cannot connect; the toast keeps the error prefix and
        // the icon stays empty.
        stub.stop();
        a.favoriteButton.performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка: "));
        assertEquals(R.drawable.ic_favorite_border, icon(a.favoriteButton));
    }

    /** Fullscreen video: container, landscape, keep-screen-on; a second one declined; back hides it once. */
    @Test
    public void fullscreenVideoShowsDeclinesSecondAndHidesOnBack() {
        // The first custom view must go into the fullscreen container, hide the page and controls,
        // turn to landscape and keep the screen on.
        WebViewActivity a = open(page().putExtra("movie_id", 101));
        WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
        AtomicInteger hidden1 = new AtomicInteger(), hidden2 = new AtomicInteger();
        View video = new View(a);

        chrome.onShowCustomView(video, hidden1::incrementAndGet);
        assertSame(a.fullscreenContainer, video.getParent());
        assertEquals("container shown, page and controls gone", "0/8/8", vis(a));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A second view while one is shown must have its hide callback called at once and must not
        // replace the first.
        chrome.onShowCustomView(new View(a), hidden2::incrementAndGet);
        assertEquals("second view declined at once", 1, hidden2.get());
        assertSame(video, a.customView);

        a.onBackPressed();
        assertFalse("back leaves fullscreen, not the page", a.isFinishing());
        assertEquals(1, hidden1.get());
        assertNull(video.getParent());
        assertEquals("8/0/0", vis(a));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Once back has left fullscreen, a later hide from the WebView must not call the first
        // callback again.
        chrome.onHideCustomView();
        assertEquals("callback not told twice", 1, hidden1.get());
    }

    /** No network: nothing is loaded, a dialog says so and its button closes the page. */
    @Test
    public void noNetworkDialogClosesPage() {
        // A null active network makes the page skip creating the WebView and show a dialog whose
        // button finishes the page.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebViewActivity a = open(page().putExtra("movie_id", 101));
        assertNull(a.webView);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
