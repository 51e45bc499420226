/*
 * Click handler with two behaviours chosen by mode. Mode 0 closes MainActivity's banner and opens
 * the movie whose id is the payload. Any other mode runs a wrapped click listener and then
 * dismisses a Snackbar. target and payload hold different types in each mode, so the constructor
 * arguments must match the mode.
 */
package app.favorites;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.velvinex.kinohubster.MainActivity;

public final class NotificationClickListener implements View.OnClickListener {
    public final Object payload;
    public final Object target;
    public final int mode;

    public NotificationClickListener(int i, Object obj, Object obj2) {
        this.mode = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj2;
                String str = (String) obj;
                mainActivity.removeOverlay();
                // A null id, as when the broadcast had no open_id, only closes the banner.
                if (str != null) {
                    mainActivity.openMovieById(str);
                    return;
                }
                return;
            // The wrapped action runs before the Snackbar is dismissed.
            default:
                ((View.OnClickListener) obj).onClick(view);
                ((Snackbar) obj2).dismiss();
                return;
        }
    }
}
