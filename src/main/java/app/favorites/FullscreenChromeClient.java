/*
 * Connects a WebView's chrome events to WebViewActivity. Load progress shows or hides the
 * activity's progress bar. Fullscreen video requests replace the page with the supplied custom
 * view. Entering stores the view and its callback on the activity, hides the WebView and controls,
 * and forces landscape; leaving reverses each step and forces portrait.
 */
package app.favorites;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velvinex.kinohubster.WebViewActivity;

public final class FullscreenChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public FullscreenChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Only exactly 100 hides the bar, and any lower value, as when a new load starts, shows it
        // again.
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // While a view is already shown, a new request is refused at once by reporting the new
        // view as hidden, and the first view stays in place.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        activity.customView = view;
        activity.customViewCallback = callback;
        activity.fullscreenContainer.addView(view);
        activity.fullscreenContainer.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.GONE);
        activity.controlsLayout.setVisibility(View.GONE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        WebViewActivity.setFullscreen(activity, true);
    }


    @Override
    public final void onHideCustomView() {
        // A hide with nothing shown is ignored, which also keeps the null customViewCallback from
        // being called.
        if (activity.customView == null) return;

        activity.fullscreenContainer.removeView(activity.customView);
        activity.fullscreenContainer.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.controlsLayout.setVisibility(View.VISIBLE);

        activity.customView = null;
        // The callback is told only after the view is detached and cleared, then dropped so the
        // next show starts from an empty state.
        activity.customViewCallback.onCustomViewHidden();
        activity.customViewCallback = null;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WebViewActivity.setFullscreen(activity, false);
    }

}
