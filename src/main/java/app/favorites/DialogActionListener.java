/*
 * Dialog button handler whose mode picks the host and the action: mode 0 finishes a MainActivity,
 * mode 1 opens the unknown-app-sources settings for an UpdateActivity, and any other mode finishes
 * a WebViewActivity. The host must be the activity type its mode expects, or the cast fails.
 */
package app.favorites;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.UpdateActivity;
import com.velvinex.kinohubster.WebViewActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity host;
    public final int mode;

    public DialogActionListener(AppCompatActivity appCompatActivity, int i) {
        this.mode = i;
        this.host = appCompatActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                ((MainActivity) host).finish();
                return;
            case 1:
                UpdateActivity updateActivity = (UpdateActivity) host;
                // That settings screen exists from Android 8.0, so on older versions the click
                // does nothing. The result returns to UpdateActivity under request code 1001.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                    intent.setData(Uri.parse("package:" + updateActivity.getPackageName()));
                    updateActivity.startActivityForResult(intent, 1001);
                    return;
                }
                return;
            default:
                WebViewActivity webViewActivity = (WebViewActivity) host;
                webViewActivity.finish();
                return;
        }
    }
}
