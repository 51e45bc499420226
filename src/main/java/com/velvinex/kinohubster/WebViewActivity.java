/*
 * Opens one movie page in a WebView. onCreate resolves the movie from the Intent (a serialized
 * Movie under "movie", else an int "movie_id"), stops behind a non-cancelable dialog when offline,
 * configures the WebView, and loads either an http(s) "movie_url" extra or base_url plus "/app/"
 * plus the id. Back presses close a fullscreen custom view first, then walk WebView history. The
 * lifecycle callbacks pause, resume and tear down the WebView.
 */
package com.velvinex.kinohubster;

import app.remoteconfig.RemoteConfigFetchListener;

import app.favorites.DialogActionListener;
import app.favorites.FavoriteButtonListener;
import app.favorites.PageLoadListener;
import app.favorites.FullscreenChromeClient;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.backend.ImageResourceLoader;
import app.backend.AnalyticsManager;

import app.platform.NetworkState;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvinex.kinohubster.models.Movie;

import java.util.HashMap;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Fallback for a missing movie_id extra; only ids above it load a page, so 0 or a negative id
     * ends in finish().
     */
    public static final int DEFAULT_VALUE = 0;

    public WebView webView;
    public ProgressBar progressBar;
    public ImageButton backButton, favoriteButton;
    public LinearLayout controlsLayout;
    public FrameLayout fullscreenContainer;
    /**
     * Non-null while a fullscreen custom view is showing; onBackPressed and onDestroy test it
     * before calling the chrome client or customViewCallback.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public AnalyticsManager analytics;
    public ImageResourceLoader favoriteManager;

    public Movie movie;
    public int movieId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_webview);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new RemoteConfigFetchListener(4));

        analytics = AnalyticsManager.getInstance(this);
        favoriteManager = ImageResourceLoader.getInstance(this);

        // Получаем фильм из Intent
        movie = (Movie) getIntent().getSerializableExtra("movie");
        if (movie != null) {
            movieId = movie.getId();
        } else {
            // Если movie не передан, пробуем получить movie_id напрямую
            movieId = getIntent().getIntExtra("movie_id", DEFAULT_VALUE);
        }

        // Проверка интернета
        if (!NetworkState.isConnected(this)) {
            // Without a network, onCreate returns before any view lookup, so webView and the other
            // view fields stay null; the webView null checks in onResume, onPause and onDestroy
            // cover this path.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Нет подключения к интернету")
                    .setMessage("Пожалуйста, проверьте подключение к сети и попробуйте снова.")
                    .setPositiveButton("ОК", new DialogActionListener(this, 2))
                    .setCancelable(false)
                    .show();
            return;
        }

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.backButton);
        favoriteButton = findViewById(R.id.favoriteButton);
        controlsLayout = findViewById(R.id.controlsLayout);
        fullscreenContainer = findViewById(R.id.fullscreenContainer);

        // Кнопка "Назад"
        backButton.setOnClickListener(new FavoriteButtonListener(this, 1));

        // Настройка WebView
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on, wide viewport plus overview mode fit pages to the
        // screen width, and zoom is fully off. Media may autoplay without a tap, file access is
        // off, and http content is blocked on https pages.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebViewClient(new PageLoadListener(this));
        webView.setWebChromeClient(new FullscreenChromeClient(this));

        // Настройка кнопки избранного
        if (movie == null) {
            // Если movie не передан, скрываем кнопку избранного
            favoriteButton.setVisibility(View.GONE);
        } else {
            // Показываем кнопку и настраиваем
            updateFavoriteIcon();
            // The icon shows the stored state before the click listener is attached; when only a
            // movie_id was passed the button stays hidden, so favorites need a full Movie extra.
            favoriteButton.setOnClickListener(new FavoriteButtonListener(this, 0));
        }

        // Проверка URL
        String url = getIntent().getStringExtra("movie_url");
        // An explicit movie_url wins over the id-based URL, but only with an http or https scheme;
        // a file: or javascript: value falls through to the movieId path.
        if (url != null && !url.isEmpty() && isWebUrl(url)) {
            webView.loadUrl(url);
            return;
        }

        if (movieId > DEFAULT_VALUE) {
            // For movieId 42 this is base_url followed by "/app/42", and an event named
            // "open_url_42" with movie_id=42 is tracked before loading.
            url = analytics.remoteConfig.getString("base_url") + "/app/" + movieId;
            HashMap<String, String> params = new HashMap<>();
            params.put("movie_id", String.valueOf(movieId));
            analytics.trackEvent("open_url_" + movieId, params);
            webView.loadUrl(url);
        } else {
            Log.e("WebViewActivity", "No valid URL or movieId found!");
            finish();
        }
    }

    /**
     * Uri.parse yields the scheme; equalsIgnoreCase also accepts "HTTPS", and a string with no
     * scheme gives null, which returns false.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * Reads the flag for movieId from favoriteManager and picks the filled or outlined image; call
     * it again after the flag changes so the icon stays in step.
     */
    public final void updateFavoriteIcon() {
        boolean isFavorite = favoriteManager.getFlag(movieId);
        favoriteButton.setImageResource(isFavorite 
            ? R.drawable.ic_favorite_filled 
            : R.drawable.ic_favorite_border);
    }

    /**
     * Returns without effect when the decor view has no insets controller. Enabling hides the
     * status and navigation bars, lets a swipe show them briefly, and keeps the screen on.
     * Disabling shows the bars and drops the keep-on flag.
     */
    public static void setFullscreen(WebViewActivity activity, boolean enable) {

        WindowInsetsControllerCompat controller = ViewCompat
                .getWindowInsetsController(activity.getWindow().getDecorView());

        if (controller == null) return;

        if (enable) {

            // Полное скрытие system bars
            controller.hide(WindowInsetsCompat.Type.systemBars());

            controller.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            );

            // Экран не гаснет
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );

        } else {

            controller.show(WindowInsetsCompat.Type.systemBars());

            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
    }

    @Override
    public final void onBackPressed() {
        // An open custom view is closed first, then WebView history is walked, and the activity
        // handles back itself only when there is no history.
        if (customView != null) {
            webView.getWebChromeClient().onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        // Tells the WebView that a still-open custom view is gone before teardown. Then the page
        // is blanked, history and cache (disk files included) are cleared, and the WebView is
        // destroyed before super runs.
        if (customView != null && customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            // pauseTimers in onPause halts JavaScript timers for every WebView in the process, so
            // resumeTimers here must balance it.
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }
}
