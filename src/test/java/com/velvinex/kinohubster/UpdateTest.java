/*
 * Checks the update screen that the main screen starts when the stub offers a newer version. The
 * tests cover its optional and forced forms, the link that hands the APK URL to a viewer, the
 * download through DownloadManager with progress polling, failure handling and the detour for
 * install permission. offered() is the shared entry: it starts MainActivity, checks the intent
 * that start-up launches and builds UpdateActivity from that intent. download() then returns the
 * single request the screen enqueued. Tests set its status and sizes and advance the main looper
 * so the screen polls them.
 */
package com.velvinex.kinohubster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.velvinex.kinohubster.models.UpdateInfo;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

public class UpdateTest extends AppTestBase {

    private String apk() { return stub.url() + "/apk/app-1.1.apk"; }

    /** The update screen as the main screen's update check starts it. */
    private UpdateActivity offered() throws Exception {
        startMain();
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] i = {null};
        assertTrue(waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(UpdateActivity.class.getName(), i[0].getComponent().getClassName());
        // The fallback is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(stub.forceUpdate, i[0].getBooleanExtra("force_update", !stub.forceUpdate));
        // A forced update must set at least one of NEW_TASK and CLEAR_TASK. An optional one sets
        // neither.
        assertEquals(stub.forceUpdate, (i[0].getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0);
        assertEquals(apk(), ((UpdateInfo) i[0].getSerializableExtra("update_info")).getApkUrl());
        return Robolectric.buildActivity(UpdateActivity.class, i[0]).setup().get();
    }

    private ShadowDownloadManager.ShadowRequest download(UpdateActivity a) {
        ShadowDownloadManager dm = shadowOf(a.downloadManager);
        // Exactly one download must be enqueued. Its shadow request is looked up by the id the
        // screen kept.
        assertEquals(1, dm.getRequestCount());
        return Shadow.extract(dm.getRequest(a.downloadId));
    }

    /** Job: an optional update shows version and notes; the link button hands the APK URL on and closes. */
    @Test
    public void offeredUpdateShowsScreenAndLinkHandsApkOn() throws Exception {
        UpdateActivity a = offered();
        assertEquals("Доступно обновление", a.titleView.getText().toString());
        assertEquals("Версия 1.1", a.versionView.getText().toString());
        assertEquals(stub.changelog, a.changelogView.getText().toString());
        assertEquals(View.VISIBLE, a.skipButton.getVisibility());

        // The link button starts ACTION_VIEW on the APK URL and, for an optional update, finishes
        // the screen.
        a.laterButton.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + apk(), view.getAction() + " " + view.getDataString());
        assertTrue(a.isFinishing());
    }

    /** Forced: no skip, back blocked, the link keeps the screen. Optional: skip and back close. */
    @Test
    public void forcedUpdateCannotBeLeft() throws Exception {
        stub.forceUpdate = true;
        UpdateActivity a = offered();
        assertEquals("Требуется обновление", a.titleView.getText().toString());
        assertEquals(View.GONE, a.skipButton.getVisibility());
        // Back and the link both leave a forced screen open.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.laterButton.performClick();
        assertEquals(Uri.parse(apk()), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(a.isFinishing());

        // The same intent with force_update false gives the optional form; both back and skip
        // finish it.
        Intent optional = new Intent(a.getIntent()).putExtra("force_update", false);
        UpdateActivity b = Robolectric.buildActivity(UpdateActivity.class, optional).setup().get();
        b.onBackPressed();
        assertTrue(b.isFinishing());
        b = Robolectric.buildActivity(UpdateActivity.class, optional).setup().get();
        b.skipButton.performClick();
        assertTrue(b.isFinishing());
    }

    /** Job: download enqueues the APK, polls progress onto the screen, hands the finished file to the installer. */
    @Test
    public void downloadShowsProgressAndInstallsOnCompletion() throws Exception {
        UpdateActivity a = offered();
        // Allowing package installs skips the permission dialog, so the click enqueues the
        // download at once.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        a.downloadButton.performClick();
        assertEquals(View.GONE, a.actionsLayout.getVisibility());
        assertEquals(View.VISIBLE, a.progressLayout.getVisibility());
        ShadowDownloadManager.ShadowRequest r = download(a);
        assertEquals(Uri.parse(apk()), r.getUri());

        r.setStatus(DownloadManager.STATUS_PENDING);
        // Each 500 ms of looper time lets the screen poll the download again. While it is pending
        // with no total size, the status shows no byte counts.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("size unknown", "Загрузка...", a.statusView.getText().toString());
        r.setStatus(DownloadManager.STATUS_RUNNING);
        // 5,242,880 of 20,971,520 bytes is 5 MB of 20 MB, which the screen shows as 25%.
        r.setBytesSoFar(5_242_880);
        r.setTotalSize(20_971_520);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(25, a.downloadProgressBar.getProgress());
        assertEquals("25%", a.progressText.getText().toString());
        // The comma is swapped so the check holds whether the locale writes 5.0 or 5,0.
        assertEquals("Загрузка... 5.0 MB / 20.0 MB", a.statusView.getText().toString().replace(',', '.'));

        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Загрузка завершена", a.statusView.getText().toString());
        assertEquals(100, a.downloadProgressBar.getProgress());

        // The shadow download writes no file, so the test creates one at the request's destination
        // before broadcasting the completion.
        File apk = new File(r.getDestination().getPath());
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, a.downloadId));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's fileprovider authority, with read
        // permission granted and a new task.
        assertTrue(install.getDataString().startsWith("content://" + app.getPackageName() + ".fileprovider/"));
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, install.getFlags() & flags);
    }

    /** A failed download is shown and the buttons return; a completion for another download is ignored. */
    @Test
    public void failedDownloadShownAndButtonsBack() throws Exception {
        UpdateActivity a = offered();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        a.downloadButton.performClick();
        ShadowDownloadManager.ShadowRequest r = download(a);
        r.setStatus(DownloadManager.STATUS_FAILED);
        // A completion broadcast for a different id is ignored, so the buttons stay hidden.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, a.downloadId + 7));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.actionsLayout.getVisibility());

        // The failure shows only after the next 500 ms poll reads STATUS_FAILED. Then the buttons
        // return and a toast reports it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Ошибка загрузки", a.statusView.getText().toString());
        assertEquals(View.VISIBLE, a.actionsLayout.getVisibility());
        assertEquals("Не удалось загрузить обновление", ShadowToast.getTextOfLatestToast());
    }

    /** No install permission: a dialog leads to its settings; back with it the download starts, without it a toast. */
    @Test
    public void installPermissionAskedBeforeDownload() throws Exception {
        UpdateActivity a = offered();
        // Without install permission the click enqueues nothing and shows a dialog.
        a.downloadButton.performClick();
        assertEquals(0, shadowOf(a.downloadManager).getRequestCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button starts the unknown-sources settings page for this package
        // and waits for its result.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Coming back without the permission only shows a toast; nothing is enqueued.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Разрешение не предоставлено", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(a.downloadManager).getRequestCount());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once the permission is there, the returned result starts the download of the APK URL.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Uri.parse(apk()), download(a).getUri());
    }
}
