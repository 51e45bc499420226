/*
 * Shows the activity's progress bar when the WebView starts loading a page and hides it when
 * loading finishes. The same bar is also toggled by FullscreenChromeClient's progress updates, so
 * whichever event arrives last decides whether it is visible.
 */
package app.favorites;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvinex.kinohubster.WebViewActivity;

public final class PageLoadListener extends WebViewClient {
    public final WebViewActivity activity;

    public PageLoadListener(WebViewActivity activity) {
        this.activity = activity;
    }


    @Override public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
    }

}
