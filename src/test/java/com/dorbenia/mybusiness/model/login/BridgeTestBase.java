/*
 * Gives each subclass a freshly launched LoginWebActivity and ways to read what its WebView was
 * last told to load. lastUrl idles the main looper first so posted loads have run, and lastJs
 * turns a javascript: URL into name(argument).
 */
package com.dorbenia.mybusiness.model.login;

import android.os.Looper;
import android.webkit.WebView;

import app.store.DatabaseManager;

import com.dorbenia.mybusiness.sas.R;

import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Launches LoginWebActivity and reads what the page was told. */
public abstract class BridgeTestBase {
    protected ActivityController<LoginWebActivity> controller;
    protected LoginWebActivity activity;

    @Before
    public void launch() {
        // the user store is opened once per process; each test has a new app
        ReflectionHelpers.setStaticField(DatabaseManager.class, "registry", null);
        controller = Robolectric.buildActivity(LoginWebActivity.class).setup();
        activity = controller.get();
    }

    protected static void idle() {
        // Runs main-looper work due within the next 200 ms of the looper clock; anything scheduled
        // later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    protected String lastUrl() {
        idle();
        return shadowOf((WebView) activity.findViewById(R.id.web_login)).getLastLoadedUrl();
    }

    /** The JS call last loaded, as name(argument). */
    protected String lastJs() throws JSONException {
        String url = lastUrl();
        if (!url.startsWith("javascript:")) {
            return url;
        }
        int open = url.indexOf('(');
        // The text between the first '(' and the final character must be one JSON string literal:
        // javascript:scanResult("order:42") yields scanResult(order:42), and any other JSON value
        // fails the String cast.
        String arg = (String) new JSONTokener(url.substring(open + 1, url.length() - 1)).nextValue();
        return url.substring("javascript:".length(), open) + "(" + arg + ")";
    }
}
