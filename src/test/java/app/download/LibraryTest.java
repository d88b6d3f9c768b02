/*
 * Robolectric tests for shared helpers and network code: foreground tracking, the background
 * toast, the connectivity receiver, POST requests and file downloads against local servers, dp
 * conversion and progress bar drawing. Callbacks write into the results list or small arrays that
 * each test then asserts on. JUnit makes a new instance per test, so results starts empty in each.
 */
package app.download;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.dorbenia.mybusiness.model.login.LoginWebActivity;
import com.dorbenia.mybusiness.sas.R;
import com.dorbenia.mybusiness.util.network.AsyncRequests;
import com.dorbenia.mybusiness.util.network.NetworkConnectChangedReceiver;
import com.dorbenia.mybusiness.util.network.NetworkHttpClient;
import com.dorbenia.mybusiness.wiget.view.CustomProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.ServedFolder;
import server.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects each boolean a callback reports, in order, for one assertion at the end.
     */
    private final List<Boolean> results = new ArrayList<>();

    /**
     * Passes results::add as the callback, so each check appends one boolean.
     */
    private void check(ForegroundTracker tracker, Context context) {
        tracker.checkResumeFromBackground(results::add, context);
    }

    @Test
    public void foregroundTrackerBackgroundRule() throws Exception {
        // Checks are expected to give false right after a stop, true after more than five seconds,
        // and false when the stopped activity was not the last one resumed.
        Application app = RuntimeEnvironment.getApplication();
        Context first = new ContextWrapper(app);
        Context second = new ContextWrapper(app);
        ForegroundTracker tracker = ForegroundTracker.getInstance(app);

        // the rule reads the wall clock
        tracker.onActivityResumed(first);
        tracker.onActivityStopped(first);
        check(tracker, first);

        tracker.onActivityResumed(first);
        tracker.onActivityStopped(first);
        // The 5100 ms sleep makes this the check expected to report true.
        Thread.sleep(5100);
        check(tracker, first);

        // a stop from an older activity after a newer one resumed
        tracker.onActivityResumed(first);
        tracker.onActivityResumed(second);
        tracker.onActivityStopped(first);
        Thread.sleep(5100);
        check(tracker, second);

        assertEquals(List.of(false, true, false), results);
    }

    @Test
    public void leavingTheForegroundShowsTheToast() {
        // Driving the activity through pause and stop takes the app out of the foreground, which
        // should raise the toast.
        Robolectric.buildActivity(LoginWebActivity.class).setup().pause().stop();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name) + "已经切换到后台运行",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkReceiverTellsItsListenerOnlyWhenConnected() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver();
        // The listener adds each reported value to results, so the asserts below count how many
        // calls happened.
        receiver.setListener(results::add);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // Both mobile and Wi-Fi are disconnected first; the receiver must then report nothing.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(app, change);
        assertEquals(List.of(), results);

        // Once Wi-Fi is connected, one broadcast gives exactly one true.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(app, change);
        assertEquals(List.of(true), results);
        // one that nobody listens to takes it too
        new NetworkConnectChangedReceiver().onReceive(app, change);
    }

    @Test
    public void postRequestAnswersTheBodyOrAnError() throws Exception {
        Files.write(new File(folder.getRoot(), "echo").toPath(), "{\"ok\":1}".getBytes(StandardCharsets.UTF_8));
        // Serves the temporary folder on a fixed port, so echo answers with the written JSON and
        // missing has no file.
        HttpServer server = UpdateServer.start(18765, folder.getRoot());
        try {
            NetworkHttpClient client = new NetworkHttpClient(RuntimeEnvironment.getApplication(), false, null);
            // Holds data, code and message, since the callback may run on another thread and a
            // lambda cannot assign to locals.
            final String[] answer = new String[3];
            for (String path : new String[]{"echo", "missing"}) {
                final CountDownLatch done = new CountDownLatch(1);
                AsyncRequests.postRequest("http://127.0.0.1:18765/" + path, client, null, (data, code, message) -> {
                    answer[0] = data;
                    answer[1] = String.valueOf(code);
                    answer[2] = message;
                    done.countDown();
                });
                // Waits up to 20 seconds for the callback; a timeout fails the test.
                assertTrue(done.await(20, TimeUnit.SECONDS));
                if (path.equals("echo")) {
                    assertEquals("{\"ok\":1}", answer[0]);
                    assertEquals("1", answer[1]);
                } else {
                    // A failed request is expected to give null data, code -1 and a no-response
                    // message.
                    assertEquals(null, answer[0]);
                    assertEquals("-1", answer[1]);
                    assertEquals("服务器无响应", answer[2]);
                }
            }
        } finally {
            // Stopping with delay 0 frees the fixed port at once, even when an assert failed.
            server.stop(0);
        }
    }

    @Test
    public void fileDownloaderGetsTheFile() throws Exception {
        HttpServer server = ServedFolder.getOnly("pack".getBytes(StandardCharsets.UTF_8));
        try {
            File file = new File(folder.getRoot(), "res.zip");
            // The download's state callback is ignored; only the written file is checked.
            new FileDownloader().downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/res.zip",
                    file.getPath(), (state, progress) -> { });
            assertEquals("pack", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
        // an http address without a port is on port 80
        assertEquals(80, new FileDownloader().createHttpClient().getConnectionManager().getSchemeRegistry()
                .getScheme("http").getDefaultPort());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxMultipliesByTheDensity() {
        // The xhdpi qualifier gives density 2, so 10.3 dp is 20.6 px, which rounds to 21;
        // truncation would give 20.
        float density = Resources.getSystem().getDisplayMetrics().density;
        assertEquals(2f, density, 0f);
        assertEquals(21, DisplayUtils.dpToPx(RuntimeEnvironment.getApplication(), 10.3f));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBarDrawsItsFilledShare() {
        CustomProgressBar bar = new CustomProgressBar(RuntimeEnvironment.getApplication(), null);
        // A 200 by 40 bar at progress 0.5 fills up to x 100, so the pixel at x 50 should have the
        // fill color and the one at x 150 the track color.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 40);
        bar.setProgress(0.5f);
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        // Drawing relies on the native graphics mode set above so that real pixels land in the
        // bitmap.
        bar.draw(new Canvas(bitmap));
        assertEquals(0xFF019FE9, bitmap.getPixel(50, 20));
        assertEquals(0xFFCCCCCC, bitmap.getPixel(150, 20));
    }
}
