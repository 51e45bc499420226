/*
 * Handles two broadcasts, and mode picks which one. Mode 0 shows an in-app banner on a
 * MainActivity. The banner is built from the title, message and open_id extras and pinned to the
 * top of the main CoordinatorLayout. It is kept in overlayView so only one is shown at a time, and
 * it is removed when tapped, when closed or after five seconds. Any other mode finishes an app
 * update on an UpdateActivity: it matches the broadcast's download id, asks DownloadManager for
 * the status, and either opens the package installer through a FileProvider URI or hands a failed
 * download to a UI task.
 */
package app.favorites;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import app.ui.UiTaskRunnable;

import com.velvinex.kinohubster.MainActivity;
import com.velvinex.kinohubster.R;
import com.velvinex.kinohubster.UpdateActivity;

import java.io.File;

public final class AppBroadcastReceiver extends BroadcastReceiver {
    /**
     * Cast to MainActivity in mode 0 and to UpdateActivity otherwise, so the activity passed in
     * must match the mode or onReceive throws ClassCastException.
     */
    public final AppCompatActivity activity;
    public final int mode;

    public AppBroadcastReceiver(AppCompatActivity appCompatActivity, int i) {
        this.mode = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                String stringExtra = intent.getStringExtra("title");
                String stringExtra2 = intent.getStringExtra("message");
                String stringExtra3 = intent.getStringExtra("open_id");
                MainActivity mainActivity = (MainActivity) activity;
                // A missing preference counts as enabled, so banners show until the user turns
                // them off.
                if (mainActivity.prefs.getBoolean("notifications_enabled", true)) {
                    View view = mainActivity.overlayView;
                    // A banner that is still attached blocks a new one, and the incoming message
                    // is dropped rather than queued.
                    if (view == null || view.getParent() == null) {
                        View notificationView = mainActivity.getLayoutInflater().inflate(R.layout.layout_custom_notification, (ViewGroup) null);
                        TextView textView = (TextView) notificationView.findViewById(R.id.tvTitle);
                        TextView textView2 = (TextView) notificationView.findViewById(R.id.tvMessage);
                        ImageView imageView = (ImageView) notificationView.findViewById(R.id.ivClose);
                        // Null extras get defaults so setText never receives null, and the title
                        // falls back to the app name.
                        if (stringExtra == null) {
                            stringExtra = "Кинохабстер";
                        }
                        textView.setText(stringExtra);
                        if (stringExtra2 == null) {
                            stringExtra2 = "";
                        }
                        textView2.setText(stringExtra2);
                        // Tapping the banner removes it and opens the movie named by open_id when
                        // that extra was present; the close icon only removes it.
                        notificationView.setOnClickListener(new NotificationClickListener(0, mainActivity, stringExtra3));
                        imageView.setOnClickListener(new MainClickListener(mainActivity, 0));
                        CoordinatorLayout coordinatorLayout2 = (CoordinatorLayout) mainActivity.findViewById(R.id.main);
                        // Full width and wrap-content height; gravity 48 is Gravity.TOP, so the
                        // banner sits at the top of the layout.
                        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(-1, -2);
                        layoutParams.gravity = 48;
                        coordinatorLayout2.addView(notificationView, layoutParams);
                        // The attached-parent check above relies on this reference to detect a
                        // banner already on screen.
                        mainActivity.overlayView = notificationView;
                        // Auto-dismisses after 5000 ms through removeOverlay, the same call the
                        // close icon makes.
                        notificationView.postDelayed(new MainDelayedTask(mainActivity, 0), 5000L);
                        return;
                    }
                    return;
                }
                return;
            default:
                // -1 is the default when the extra is absent, so such a broadcast goes on only if
                // downloadId is also -1; any other download id is ignored.
                long longExtra = intent.getLongExtra("extra_download_id", -1L);
                UpdateActivity updateActivity = (UpdateActivity) activity;
                if (longExtra == updateActivity.downloadId) {
                    DownloadManager.Query filterById = new DownloadManager.Query().setFilterById(updateActivity.downloadId);
                    Cursor query = updateActivity.downloadManager.query(filterById);
                    if (query != null && query.moveToFirst()) {
                        // Status 8 and 16 are DownloadManager's STATUS_SUCCESSFUL and
                        // STATUS_FAILED; pending, paused or running downloads fall through and do
                        // nothing.
                        int i = query.getInt(query.getColumnIndex("status"));
                        if (i == 8) {
                            String localUri = query.getString(query.getColumnIndex("local_uri"));
                            try {
                                // local_uri is a file URI, and its path locates the downloaded
                                // APK, which must exist before it can be shared.
                                File file = new File(Uri.parse(localUri).getPath());
                                if (!file.exists()) {
                                    Log.e("UpdateActivity", "Downloaded file does not exist: " + file.getAbsolutePath());
                                    Toast.makeText(updateActivity, "Ошибка: файл не найден", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent2 = new Intent("android.intent.action.VIEW");
                                    // The authority is the package name plus .fileprovider, so it
                                    // must match the provider declared for this app.
                                    Uri uriForFile = FileProvider.getUriForFile(updateActivity, updateActivity.getPackageName() + ".fileprovider", file);
                                    // Flag 1 grants the installer read access to the content URI.
                                    intent2.setFlags(1);
                                    intent2.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                                    // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                                    intent2.addFlags(268435456);
                                    updateActivity.startActivity(intent2);
                                }
                            } catch (Exception e) {
                                // Any exception from parsing the path, resolving the FileProvider
                                // URI or starting the installer ends here as a long toast.
                                Log.e("UpdateActivity", "Error installing APK", e);
                                Toast.makeText(updateActivity, "Ошибка установки: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else if (i == 16) {
                            // A failed download is handed to UiTaskRunnable mode 2 on the UI
                            // thread.
                            updateActivity.runOnUiThread(new UiTaskRunnable(updateActivity, 2));
                        }
                    }
                    // The cursor is closed whether or not it had a row.
                    if (query != null) {
                        query.close();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
