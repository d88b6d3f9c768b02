/*
 * Runs UpdateService's download for a reachable APK, a missing one and storage where the download
 * folder cannot be made. start builds the service with Robolectric and calls onStartCommand
 * directly with the app-name and URL extras; the tests then poll the main looper for what the
 * service reports through an activity start, a notification or a toast.
 */
package com.dorbenia.mybusiness.util.serve;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorbenia.mybusiness.sas.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.ServedFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    @Rule
    public ServedFolder folder = new ServedFolder();

    private int start(String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class);
        intent.putExtra("Key_App_Name", "mybusiness");
        intent.putExtra("Key_Down_Url", url);
        // startId 1 and no flags, as for a first start; the returned value is the service's
        // restart policy.
        return Robolectric.buildService(UpdateService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void downloadsTheApkAndOpensTheInstaller() throws Exception {
        // 5000 bytes with the last set to 7, so a truncated or empty copy fails the byte
        // comparison.
        byte[] apk = new byte[5000];
        apk[4999] = 7;
        // getOnly answers only GET with 200, so a download made with another method fails.
        HttpServer server = ServedFolder.getOnly(apk);
        Application app = RuntimeEnvironment.getApplication();
        Intent installer = null;
        try {
            // killed mid-download, the service is started again with its intent
            assertEquals(Service.START_REDELIVER_INTENT, start("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk"));
            // Polls up to 500 × 20 ms, about ten seconds, idling the main looper so started
            // activities are recorded.
            for (int i = 0; i < 500 && installer == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                installer = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            // Stopped in finally so a failed wait does not leave the server running.
            server.stop(0);
        }
        if (installer == null) {
            fail("no installer");
        }
        Uri uri = installer.getData();
        // The installer gets the APK through the app's file provider; afterwards the progress
        // notification, keyed by the layout id, must be gone.
        assertEquals("com.dorbenia.mybusiness.sas.fileProvider", uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(uri.getPath()).toPath()));
        assertNull(shadowOf(notifications()).getNotification(R.layout.notification_updata_item));
    }

    @Test
    public void failedDownloadLeavesTheFailureNotification() throws Exception {
        // The folder rule serves nothing under missing.apk, so the service must end with the
        // down_fail text in its notification.
        start("http://127.0.0.1:18765/missing.apk");
        String failText = RuntimeEnvironment.getApplication().getString(R.string.down_fail);
        for (int i = 0; i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Notification n = shadowOf(notifications()).getNotification(R.layout.notification_updata_item);
            if (n != null && failText.equals(shadowOf(n).getContentText())) {
                return;
            }
        }
        fail("no failure notification");
    }

    @Test
    public void storageThatCantTakeTheFileShowsTheInsertCardToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a plain file where the download folder should be, on external or internal storage
        new File(app.getExternalFilesDir(null), "download").createNewFile();
        // With a plain file named download in both places, neither can hold a download folder; the
        // toast is checked at once, without polling.
        new File(app.getFilesDir(), "download").createNewFile();
        start("http://127.0.0.1:18765/app.apk");
        assertEquals(app.getString(R.string.insert_card), ShadowToast.getTextOfLatestToast());
    }
}
