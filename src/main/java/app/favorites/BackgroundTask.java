/*
 * Runs one of several jobs on a single target object, chosen by an integer action code. Action 0
 * polls an UpdateActivity's download through DownloadManager and updates its progress views,
 * re-posting itself on the activity's handler while the download is pending or running. Action 1
 * does nothing. Any other code drains the reference queue of a ReferenceCleaner until the thread
 * is interrupted.
 */
package app.favorites;

import android.app.DownloadManager;
import android.database.Cursor;
import android.util.Log;

import com.velvinex.kinohubster.UpdateActivity;

import app.cache.ReferenceCleaner;
import app.refs.ResourceReference;
import app.ui.UiTaskRunnable;

public final class BackgroundTask implements Runnable {
    public final int action;
    /**
     * Cast to UpdateActivity for action 0 and to ReferenceCleaner for codes other than 0 and 1, so
     * a target of the wrong type throws ClassCastException only when run() executes.
     */
    public final Object target;

    public BackgroundTask(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override public final void run() {
        switch (action) {
            case 0: {
                // Проверяем прогресс загрузки обновления
                UpdateActivity activity = (UpdateActivity) target;
                // A download id of -1 means no download is tracked, so nothing is queried and the
                // task is not rescheduled.
                if (activity.downloadId != -1L) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(activity.downloadId);
                    Cursor cursor = activity.downloadManager.query(query);
                    // An empty result, such as a download no longer known to DownloadManager, ends
                    // polling because no branch reposts the task; the cursor is still closed
                    // below.
                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Any status other than running or pending, paused included, stops the
                        // polling; only successful and failed change the views.
                        if (status != DownloadManager.STATUS_RUNNING && status != DownloadManager.STATUS_PENDING) {
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                activity.statusView.setText("Загрузка завершена");
                                activity.downloadProgressBar.setProgress(100);
                                activity.progressText.setText("100%");
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                Log.e("UpdateActivity",
                                        "Download failed with reason: "
                                        + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                                // Failure handling is handed to UiTaskRunnable with action 2 on
                                // the UI thread, because this task may run off it.
                                activity.runOnUiThread(new UiTaskRunnable(activity, 2));
                            }
                        } else {
                            int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            int totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            long downloaded = cursor.getLong(downloadedIndex);
                            long total = cursor.getLong(totalIndex);
                            // The total is not known before the server reports a size, and this
                            // check also prevents a division by zero.
                            if (total > 0L) {
                                // Multiplying before dividing keeps precision in long arithmetic:
                                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                                // 25.
                                int percent = (int) (100L * downloaded / total);
                                activity.downloadProgressBar.setProgress(percent);
                                activity.progressText.setText(percent + "%");
                                activity.statusView.setText("Загрузка... "
                                        + UpdateActivity.formatFileSize(activity, downloaded) + " / "
                                        + UpdateActivity.formatFileSize(activity, total));
                            } else {
                                activity.statusView.setText("Загрузка...");
                            }
                            // Re-posts this same instance, so the loop continues only while the
                            // status stays running or pending.
                            activity.handler.postDelayed(this, 500L); // Обновляем каждые 500мс
                        }
                    }
                    // Reached on every path, including terminal statuses and an empty result, so
                    // the cursor is always released.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return;
            }
            case 1: {
                return;
            }
            default: {
                // Бесконечно обрабатываем очередь освобождённых ссылок
                ReferenceCleaner cleaner = (ReferenceCleaner) target;
                // remove() blocks until a reference is queued, so this thread returns only when
                // interrupted and must run on its own thread.
                while (true) {
                    try {
                        while (true) {
                            // Each dequeued reference goes to cleanupReference; the cast relies on
                            // the queue holding only ResourceReference instances.
                            cleaner.cleanupReference(
                                    (ResourceReference) cleaner.referenceQueue.remove());
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that remove() cleared when it threw, so code
                        // that owns this thread can still see the interruption.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }
}
