/*
 * Runnable posted against a MainActivity. Mode 0 removes the overlay banner, as the five-second
 * timer in AppBroadcastReceiver does, and any other mode handles the activity's current intent
 * again.
 */
package app.favorites;

import com.velvinex.kinohubster.MainActivity;

public final class MainDelayedTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MainDelayedTask(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                mainActivity.removeOverlay();
                return;
            default:
                mainActivity.handleIntent(mainActivity.getIntent());
                return;
        }
    }
}
