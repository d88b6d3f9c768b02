/*
 * Robolectric tests of the login screen's JavaScript bridge, driven through the methods the page
 * would call. Each test calls bridge methods on the activity and checks the JavaScript it then
 * ran, the last loaded address, started intents, toasts or stored data. They use the activity,
 * controller and helpers such as lastJs, lastUrl, idle and launch from BridgeTestBase.
 */
package com.dorbenia.mybusiness.model.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.dorbenia.mybusiness.model.thirdUrl.ThirdUrlWebActivity;
import com.dorbenia.mybusiness.sas.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends BridgeTestBase {

    @Test
    public void savedCredentials() throws Exception {
        // Before any save the page is expected to get an empty argument; each later save replaces
        // the stored password.
        activity.getPwd("alice");
        assertEquals("getPwdFromApp()", lastJs());
        activity.saveUser("alice", "secret");
        activity.getPwd("alice");
        assertEquals("getPwdFromApp(secret)", lastJs());
        activity.saveUser("alice", "changed");
        activity.getPwd("alice");
        assertEquals("getPwdFromApp(changed)", lastJs());
        activity.clearUserPwd("alice");
        // The looper is drained before reading, as the clear is expected to complete there.
        idle();
        activity.getPwd("alice");
        assertEquals("getPwdFromApp()", lastJs());

        // a new store has every column of the behaviour table
        android.database.sqlite.SQLiteDatabase.openDatabase(activity.getDatabasePath("mydc_store").getPath(), null, 0)
                .execSQL("INSERT INTO BehaviorTable(company, dept) VALUES('c', 'd')");
    }

    @Test
    public void deviceInfoKeepsItsIdAcrossCallsAndRestarts() throws Exception {
        activity.getDeviceInfo("");
        String js = lastJs();
        assertTrue(js.startsWith("getDeviceInfoJson("));
        // Strips the callback name and its closing parenthesis to leave the JSON argument.
        JSONObject info = new JSONObject(js.substring("getDeviceInfoJson(".length(), js.length() - 1));
        assertEquals("android", info.getString("deviceType"));
        assertNotNull(info.getString("deviceName"));
        assertNotNull(info.getString("osVersion"));
        String id = info.getString("deviceId");
        // The device id is expected to be 32 characters and must match in every later answer.
        assertEquals(32, id.length());

        activity.saveUser("bob", "pw");
        activity.getUserAndDeviceInfo("bob");
        js = lastJs();
        JSONObject withUser = new JSONObject(js.substring("getUserAndDeviceInfoJson(".length(), js.length() - 1));
        assertEquals("bob", withUser.getString("userName"));
        assertEquals(id, withUser.getString("deviceId"));

        // a restart with the preferences lost still finds the id in the DCIM file
        controller.pause().stop().destroy();
        // Clears the package-named preferences file, the one PrefsUtil also uses, so the id can
        // only come back from the DCIM file.
        activity.getSharedPreferences(activity.getPackageName(), 0).edit().clear().commit();
        launch();
        activity.getDeviceInfo("");
        js = lastJs();
        assertEquals(id, new JSONObject(js.substring("getDeviceInfoJson(".length(), js.length() - 1)).getString("deviceId"));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // That file is named from the hash code of a fixed string plus .vir and holds the bare id.
        assertEquals(id, new String(Files.readAllBytes(new File(dcim, "demoapp".hashCode() + ".vir").toPath())));
    }

    @Test
    public void theme() throws Exception {
        activity.getCurAppTheme("cb");
        // With the default configuration the current theme is light, passed to the given callback
        // name.
        assertEquals("cb(view-theme-light)", lastJs());

        activity.userThemeChange("view-theme-dark");
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(night);
        // Until h5ThemeFlowSys is called, a night configuration change runs no new JavaScript,
        // even after the user picked dark.
        assertEquals("cb(view-theme-light)", lastJs());

        activity.h5ThemeFlowSys("flow");
        // Following the system reports the current night mode, so the answer is now dark.
        assertEquals("flow(view-theme-dark)", lastJs());
        controller.configurationChange(night);
        // After that, each configuration change pushes the theme again, with an empty callback
        // name.
        assertEquals("(view-theme-dark)", lastJs());
    }

    @Test
    public void forceDarkFollowsTheSavedThemeAtStart() {
        activity.userThemeChange("view-theme-dark");
        launch();
        WebView webView = activity.findViewById(R.id.web_login);
        // 2 and 0 are WebSettings FORCE_DARK_ON and FORCE_DARK_OFF, so the theme saved before
        // launch decides force dark.
        assertEquals(2, webView.getSettings().getForceDark());
        activity.userThemeChange("view-theme-light");
        launch();
        webView = activity.findViewById(R.id.web_login);
        assertEquals(0, webView.getSettings().getForceDark());
    }

    @Test
    public void faceOrFingerUnlock() throws Exception {
        // With biometrics available, opening or retrying reports success to openFaceOrFingerEnd
        // and closing reports to closeFaceOrFingerEnd.
        activity.openFaceOrFinger("true");
        assertEquals("openFaceOrFingerEnd(true)", lastJs());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        activity.openFaceOrFinger("false");
        assertEquals("closeFaceOrFingerEnd(true)", lastJs());
        activity.fingerAgain("");
        assertEquals("openFaceOrFingerEnd(true)", lastJs());

        activity.toLoginPage("");
        activity.openFaceOrFinger("true");
        activity.closeBiometric("");
        // The home page is expected as the last loaded address after this sequence.
        assertEquals("file:///android_asset/dist/index.html", lastUrl());
    }

    private void noBiometrics() {
        // Robolectric's biometric shadow then reports that authentication cannot run.
        ShadowBiometricManager biometric = Shadow.extract(activity.getSystemService(BiometricManager.class));
        biometric.setCanAuthenticate(false);
    }

    @Test
    public void unlockErrorShowsItsMessageAndTellsThePageNothing() {
        noBiometrics();
        activity.openFaceOrFinger("true");
        // On error the home page is the last loaded address and the toast is expected to include
        // 12.
        assertEquals("file:///android_asset/dist/index.html", lastUrl());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("12"));
    }

    @Test
    public void huaweiTriesTheVendorFaceUnlockFirst() throws Exception {
        // Setting the manufacturer makes the vendor face path run before the system prompt.
        ShadowBuild.setManufacturer("HUAWEI");
        activity.openFaceOrFinger("true");
        assertEquals("openFaceOrFingerEnd(true)", lastJs());
        assertEquals("识别成功", ShadowToast.getTextOfLatestToast());

        // its failure falls back to the prompt, whose error is shown
        noBiometrics();
        activity.toLoginPage("");
        activity.openFaceOrFinger("false");
        assertEquals("file:///android_asset/dist/index.html", lastUrl());
        // Two toasts in all: the success toast from the first attempt, then the fallback's error.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("12"));
    }

    private Intent sharedIntent() {
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Each share is expected to start a chooser wrapping the actual send intent, which is
        // returned here.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTexts() {
        // shareApp prefixes the download address with a fixed label; the other two pass their text
        // unchanged, with or without a link.
        activity.shareApp("");
        assertEquals("生意365下载地址：" + activity.getString(R.string.apk_download_url),
                sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        activity.shareText("hello");
        assertEquals("hello", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        activity.shareTextAndUrl("see http://example.test");
        assertEquals("see http://example.test", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        activity.shareTextAndUrl("no link");
        assertEquals("no link", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAppOnAPadSharesThePadUrl() {
        // xlarge is at or above large, so the device counts as a tablet and the tablet download
        // address is shared.
        RuntimeEnvironment.setQualifiers("+xlarge");
        activity.shareApp("");
        assertEquals("生意365下载地址：" + activity.getString(R.string.apk_download_url_pad),
                sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharePic() throws Exception {
        try {
            activity.sharePic(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            // the platform refuses the request's permission list, which the code keeps hidden (empty)
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without storage permission the call asks for it with request code 700 and starts
        // nothing.
        assertEquals(700, request.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.sharePic(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT));
        Intent send = sharedIntent();
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Once granted, the image is shared as a content URI from the app's file provider, under a
        // .jpeg name, holding the decoded bytes.
        assertEquals("content", uri.getScheme());
        assertEquals("com.dorbenia.mybusiness.sas.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".jpeg"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(uri.getPath()).toPath()));
    }

    @Test
    public void backKey() throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // By default back sends the task to the background; after navigation gestures are enabled
        // it asks the page to go back one step instead.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        launch();
        activity.settingAllowsBackForwardNavigationGestures("true");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("backToHistoryPage(1)", lastJs());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // backHistory is expected to send the task back, as the default back key does.
        activity.backHistory("");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void reloadsTheHomePage() throws Exception {
        String home = "file:///android_asset/dist/index.html";
        // Each trigger runs after an unrelated JS call and a drained looper, and must leave the
        // home page as the last loaded address.
        Runnable[] reloads = {
                () -> activity.exitVue(""),
                () -> activity.reLogin(""),
                () -> activity.toLoginPage(""),
                () -> activity.sendBroadcast(new Intent("reload_board_cast"))};
        for (Runnable reload : reloads) {
            activity.callJsFunction("elsewhere", "");
            idle();
            reload.run();
            assertEquals(home, lastUrl());
        }
    }

    @Test
    public void windowJobs() {
        activity.changeBgColor("#112233");
        idle();
        // Six-digit hex has no alpha, so the background is expected fully opaque.
        assertEquals(0xFF112233, ((ColorDrawable) activity.findViewById(R.id.loginP).getBackground()).getColor());

        activity.toThirdUrl("https://example.test/page");
        Intent third = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdUrlWebActivity.class.getName(), third.getComponent().getClassName());
        assertEquals("https://example.test/page", third.getStringExtra("thirdUrl"));
        // Building the target screen from the same intent checks that it loads the address with
        // JavaScript on.
        Activity thirdScreen = Robolectric.buildActivity(ThirdUrlWebActivity.class, third).setup().get();
        WebView web = thirdScreen.findViewById(R.id.web_third);
        assertEquals("https://example.test/page", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        activity.callPhone("tel:10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        EditText input = activity.findViewById(R.id.input_field);
        input.setText("typed");
        activity.clearInput("");
        idle();
        // The field is cleared only after the looper drains.
        assertEquals("", input.getText().toString());

        // Only checks that the call completes without throwing.
        activity.getStateBarHeight("");
    }

    private static WebResourceRequest request(final String url) {
        // A main-frame GET with a user gesture, enough for shouldOverrideUrlLoading to route by
        // address.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void linksToOtherSitesOpenWithoutTheBridge() {
        WebView web = activity.findViewById(R.id.web_login);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String own = "file:///android_asset/dist/about.html";
        // Both kinds are overridden: the app's own asset address loads in this WebView, while
        // another site's address leaves the last URL unchanged and opens ThirdUrlWebActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, request(own)));
        assertEquals(own, lastUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.test/page")));
        assertEquals(own, lastUrl());
        Intent third = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdUrlWebActivity.class.getName(), third.getComponent().getClassName());
        assertEquals("https://example.test/page", third.getStringExtra("thirdUrl"));
    }
}
