/*
 * Launches the login activity without the shared base and checks its start state: the loginP view
 * exists, the activity itself is the WebView's bridge under webViewApp, and the bundled asset page
 * is loaded.
 */
package com.dorbenia.mybusiness.model.login;

import android.webkit.WebView;

import com.dorbenia.mybusiness.sas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsTheLoginPageWithTheBridge() {
        LoginWebActivity activity = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.loginP));
        WebView webView = activity.findViewById(R.id.web_login);
        // assertSame, not equals: the registered object must be this very activity.
        assertSame(activity, shadowOf(webView).getJavascriptInterface("webViewApp"));
        assertEquals("file:///android_asset/dist/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
