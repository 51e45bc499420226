/*
 * Shows an update prompt from the UpdateInfo and force flag passed as intent extras, and downloads
 * the new APK through DownloadManager. The three buttons go to UpdateButtonListener with indices 0
 * to 2. startDownload queues the file, keeps its downloadId, and posts BackgroundTask to the
 * handler after 500 ms. A receiver registered for DOWNLOAD_COMPLETE and the handler's pending
 * tasks are both released in onDestroy.
 */
package com.velvinex.kinohubster;

import app.favorites.AppBroadcastReceiver;
import app.favorites.BackgroundTask;
import app.favorites.UpdateButtonListener;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.velvinex.kinohubster.models.UpdateInfo;

public class UpdateActivity extends AppCompatActivity {

    public TextView titleView, versionView, changelogView, progressText;
    public MaterialButton downloadButton, laterButton, skipButton;
    public LinearLayout progressLayout, actionsLayout;
    public TextView statusView;
    public ProgressBar downloadProgressBar;

    public UpdateInfo updateInfo;
    public boolean isForced;
    public DownloadManager downloadManager;
    /**
     * Stays -1 until startDownload receives an id from DownloadManager.enqueue.
     */
    public long downloadId = -1;
    public Handler handler;
    public AppBroadcastReceiver downloadReceiver;

    // Форматирует размер в байтах в читаемый вид
    public static String formatFileSize(UpdateActivity activity, long bytes) {
        // The units are binary. For example, 1023 gives "1023 B", 1536 gives "1.5 KB" and 5242880
        // gives "5.0 MB". String.format uses the default locale, so the decimal separator can be a
        // comma.
        if (bytes < 1024L) {
            return bytes + " B";
        }
        if (bytes < 1048576L) {
            return String.format("%.1f KB", bytes / 1024.0);
        }
        return String.format("%.1f MB", bytes / 1048576.0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        titleView = findViewById(R.id.titleView);
        versionView = findViewById(R.id.versionView);
        changelogView = findViewById(R.id.changelogView);
        downloadButton = findViewById(R.id.downloadButton);
        laterButton = findViewById(R.id.laterButton);
        skipButton = findViewById(R.id.skipButton);
        progressLayout = findViewById(R.id.progressLayout);
        actionsLayout = findViewById(R.id.actionsLayout);
        statusView = findViewById(R.id.statusView);
        downloadProgressBar = findViewById(R.id.downloadProgressBar);
        progressText = findViewById(R.id.progressText);

        handler = new Handler(Looper.getMainLooper());
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Intent intent = getIntent();
        updateInfo = (UpdateInfo) intent.getSerializableExtra("update_info");
        isForced = intent.getBooleanExtra("force_update", false);

        // Without the "update_info" extra, the texts keep their layout defaults and the skip
        // button stays visible. startDownload reads updateInfo without a null check, so it needs
        // this extra.
        if (updateInfo != null) {
            titleView.setText(isForced ? "Требуется обновление" : "Доступно обновление");
            versionView.setText("Версия " + updateInfo.getVersionName());
            changelogView.setText(updateInfo.getChangelog());

            // Forced mode removes skipping here and also blocks Back in onBackPressed.
            if (isForced) {
                skipButton.setVisibility(View.GONE);
            }
        }

        downloadButton.setOnClickListener(new UpdateButtonListener(this, 0));

        laterButton.setOnClickListener(new UpdateButtonListener(this, 1));

        skipButton.setOnClickListener(new UpdateButtonListener(this, 2));

        downloadReceiver = new AppBroadcastReceiver(this, 1);
        // Unregistered in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public final void startDownload() {
        String apkUrl = updateInfo.getApkUrl();

        // Показываем прогресс
        actionsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        statusView.setText("Подготовка к загрузке...");

        // The file is named from the version, so versionName "2.1" gives "Kinohubster-2.1.apk" in
        // this app's external Downloads folder. The download may use metered and roaming networks
        // and shows a system notification while it runs.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle("Кинохабстер " + updateInfo.getVersionName());
        request.setDescription("Загрузка обновления приложения");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(
                this,
                Environment.DIRECTORY_DOWNLOADS,
                "Kinohubster-" + updateInfo.getVersionName() + ".apk"
        );
        request.setAllowedOverMetered(true);
        request.setAllowedOverRoaming(true);

        downloadId = downloadManager.enqueue(request);

        // Запускаем отслеживание прогресса
        handler.postDelayed(new BackgroundTask(this, 0), 500L);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 on API 26 (O) and later is handled, since
        // canRequestPackageInstalls exists only from that level. If installs are now allowed the
        // download starts; otherwise a toast reports the refusal.
        if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                startDownload();
                return;
            }
            Toast.makeText(this, "Разрешение не предоставлено", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBackPressed() {
        // In forced mode Back does nothing, so the screen can only be left through its buttons.
        if (!isForced) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        if (handler != null) {
            // Passing null removes every pending callback and message, so no posted task runs
            // after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
