package app.favorites;

import android.content.DialogInterface;

import com.velvinex.kinohubster.MainActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = MainActivity.DEFAULT_CODE;
        // Only closes the dialog. Which button was pressed is ignored.
        dialogInterface.dismiss();
    }
}
