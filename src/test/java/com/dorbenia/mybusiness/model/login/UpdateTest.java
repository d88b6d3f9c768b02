/*
 * Drives the update check of LoginWebActivity against a local HTTP server that the ServedFolder
 * rule runs on its folder for each test. A test first writes what the check will fetch with serve
 * or serveAppInfo, then calls checkResUpdate or appInfo and follows the result alert by alert:
 * await polls the main looper until a condition holds, awaitAlert waits for a shown alert with an
 * exact message, and clickPositive presses it. Changing any alert text breaks these tests.
 */
package com.dorbenia.mybusiness.model.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ProgressBar;

import com.dorbenia.mybusiness.sas.R;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ServedFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends BridgeTestBase {
    /**
     * Port 18765 is the one ServedFolder.before starts its server on, so URLs built from this
     * reach the files serve writes.
     */
    static final String BASE = "http://127.0.0.1:18765/";

    @Rule
    public ServedFolder folder = new ServedFolder();

    private void serve(String name, byte[] body) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), body);
    }

    /**
     * The JSON is concatenated without escaping, so versions must hold no quotes or backslashes.
     * res.zip exists only if a test serves it, and failedPackDownloadOffersToCheckAgain relies on
     * its absence.
     */
    private void serveAppInfo(String appVersion, String resVersion) throws Exception {
        serve("queryAppInfo", ("{\"appVersion\":\"" + appVersion + "\",\"resVersion\":\"" + resVersion
                + "\",\"appUrl\":\"" + BASE + "app.apk\",\"resURL\":\"" + BASE + "res.zip\"}")
                .getBytes(StandardCharsets.UTF_8));
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idle plus a 20 ms sleep, about ten seconds; idling each round runs
        // whatever has been posted to the main thread by then.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        fail("timed out; latest alert: " + (last == null ? null : shadowOf(last).getMessage() + " showing " + last.isShowing()));
    }

    /** waits for an alert with this message and returns it */
    static AlertDialog awaitAlert(final String message) throws Exception {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // getMessage gives a CharSequence; String.valueOf turns a missing message into "null",
            // so awaitAlert("") matches only an alert whose message is really empty.
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickPositive(AlertDialog dialog) {
        // getButton returns null until the dialog has been shown; the idle afterwards runs what
        // the click posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appUpgradeLeadsToTheDownloadRequest() throws Exception {
        // With appVersion 9.0.0 the test expects the app-upgrade alert rather than the resource
        // one.
        serveAppInfo("9.0.0", "1.0.0.1");
        activity.checkResUpdate("");
        // Read right after the call, this is the progress shown while checking, which the upgrade
        // alert must close.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        AlertDialog upgrade = awaitAlert("检查到新版本，是否升级");
        assertFalse(checking.isShowing());
        clickPositive(upgrade);
        DownloadManager manager = (DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor cursor = manager.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        assertEquals(BASE + "app.apk", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(manager.getUriForDownloadedFile(id), installer.getData());
    }

    private byte[] pack() throws Exception {
        File zip = folder.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry then the page, the layout the test later reads under
            // filesDir/<resVersion>/dist.
            out.putNextEntry(new ZipEntry("dist/"));
            out.putNextEntry(new ZipEntry("dist/index.html"));
            out.write("<html>pack</html>".getBytes(StandardCharsets.UTF_8));
        }
        return Files.readAllBytes(zip.toPath());
    }

    @Test
    public void resourcePackIsInstalledAndItsPageLoaded() throws Exception {
        serveAppInfo("1.0.0", "1.0.0.2");
        serve("res.zip", pack());
        activity.checkResUpdate("");
        clickPositive(awaitAlert("检查到新资源，是否升级"));
        AlertDialog updated = awaitAlert("更新成功,重新加载页面");
        // loadingDialog is private; when the success alert shows, its horizontal bar must stand at
        // 100.
        Dialog progress = ReflectionHelpers.getField(activity, "loadingDialog");
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_bar_h)).getProgress());
        clickPositive(updated);
        File page = new File(activity.getFilesDir(), "1.0.0.2/dist/index.html");
        assertEquals("<html>pack</html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        assertEquals(" file://" + page.getAbsolutePath(), lastUrl());

        // the installed pack is the one to beat now
        activity.checkResUpdate("");
        awaitAlert("已是最新版本");
    }

    @Test
    public void failedPackDownloadOffersToCheckAgain() throws Exception {
        // res.zip is not served this time, so the pack download fails.
        serveAppInfo("1.0.0", "1.0.0.2");
        activity.checkResUpdate("");
        clickPositive(awaitAlert("检查到新资源，是否升级"));
        Dialog progress = ReflectionHelpers.getField(activity, "loadingDialog");
        assertTrue(progress.findViewById(R.id.progress_bar_h) != null);
        await(() -> !progress.isShowing());
        // The failure alert has an empty message and a negative button; no partial 1.0.0.2.zip may
        // remain, and its positive button runs the check again.
        AlertDialog failed = awaitAlert("");
        assertTrue(failed.getButton(DialogInterface.BUTTON_NEGATIVE) != null);
        assertFalse(new File(activity.getFilesDir(), "1.0.0.2/1.0.0.2.zip").exists());
        clickPositive(failed);
        awaitAlert("检查到新资源，是否升级");
    }

    /** the page calls the bridge on a thread of its own */
    private void checkFromPage() throws InterruptedException {
        Thread bridge = new Thread(() -> activity.checkResUpdate(""));
        bridge.start();
        bridge.join();
    }

    @Test
    public void upToDate() throws Exception {
        serveAppInfo("1.0.0", "1.0.0.1");
        checkFromPage();
        awaitAlert("已是最新版本");
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        ReflectionHelpers.callInstanceMethod(activity, "saveResVersion", ReflectionHelpers.ClassParameter.from(String.class, "1.0.0.9"));
        serveAppInfo("1.0.0", "1.0.0.10");
        checkFromPage();
        awaitAlert("检查到新资源，是否升级");
    }

    @Test
    public void serverAnsweringNon200() throws Exception {
        // Nothing is served, not even queryAppInfo, and the test expects the no-new-version alert.
        activity.checkResUpdate("");
        awaitAlert("未检测到新版本");
    }

    @Test
    public void appInfoOffersTheUpgradeBelowTheMinimumVersion() throws Exception {
        // The argument is <minimum>@@@@<url>. With minimum 1, and with no separator, no alert may
        // appear; with minimum 2 the upgrade alert must, so the app's version counts as at least 1
        // and below 2 here.
        activity.appInfo("1@@@@" + BASE + "app.apk");
        activity.appInfo("no separator");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.appInfo("2@@@@" + BASE + "app.apk");
        awaitAlert("检查到新版本，是否升级");
    }
}
