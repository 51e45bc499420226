/*
 * Serves as a window insets listener and as a task completion listener. Which role an instance
 * plays depends on where it is registered.
 */
package app.remoteconfig;

import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Kind 4 pads a view by the system bars; kind 12 reports the result of a Remote Config fetch.
 */
public final class RemoteConfigFetchListener implements OnCompleteListener, OnApplyWindowInsetsListener {
    public final int kind;

    public RemoteConfigFetchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Replaces any existing padding with the system bar sizes, so content clears the status
        // and navigation bars. Returning the insets unconsumed lets child views still receive
        // them.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            // getResult is read only on success, since it throws for a failed task. The failure
            // branch logs the task's exception instead.
            Log.d("AnalyticsManager", "Remote config fetched, updated: " + task.getResult());
        } else {
            Log.w("AnalyticsManager", "Remote config fetch failed", task.getException());
        }
    }
}
