/*
 * Click handler for MainActivity views, with mode choosing the action: 0 removes the overlay
 * banner, 1 opens a Telegram link in a viewer, 2 clears the search box, and any other value runs a
 * search.
 */
package app.favorites;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velvinex.kinohubster.MainActivity;

public final class MainClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainClickListener(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int i2 = mode;
        MainActivity mainActivity = activity;
        switch (i2) {
            case 0:
                mainActivity.removeOverlay();
                return;
            case 1:
                mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://t.me/example_channel")));
                return;
            case 2:
                // Mode 2 empties the field, hides the clear button and resets the results
                // together.
                mainActivity.searchInput.setText("");
                mainActivity.clearButton.setVisibility(View.GONE);
                mainActivity.resetSearch();
                return;
            default:
                mainActivity.performSearch();
                return;
        }
    }
}
