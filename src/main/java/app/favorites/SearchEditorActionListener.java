package app.favorites;

import android.view.KeyEvent;
import android.widget.TextView;

import com.velvinex.kinohubster.MainActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        MainActivity mainActivity = activity;
        // 3 is the IME search action. Other actions return false so default handling still runs.
        if (i != 3) {
            return false;
        } else {
            mainActivity.performSearch();
            return true;
        }
    }
}
