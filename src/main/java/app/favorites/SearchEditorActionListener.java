/*
 * Runs MainActivity's search when the keyboard's search action is pressed and reports the event as
 * handled.
 */
package app.favorites;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.velvinex.kinohubster.MainActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        MainActivity mainActivity = activity;
        // Actions other than search return false so default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        } else {
            // Returning true after searching consumes the action.
            mainActivity.performSearch();
            return true;
        }
    }
}
