/*
 * Base activity that reports its lifecycle to the shared ForegroundTracker so the app can detect a
 * return from the background.
 */
package app.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.download.ForegroundTracker;
import app.common.lib.util.statusbar.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {
    protected ForegroundTracker foregroundTracker;
    public boolean backgroundRestored = false;

    protected void initSdk() {
        StatusBarUtils.apply(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is assigned before initSdk runs, so a subclass that overrides initSdk can already
        // use the tracker.
        foregroundTracker = ForegroundTracker.getInstance(BaseActivity.this);
        initSdk();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Android calls onRestart before onResume, so this check sees the stop flag set in onStop
        // before onActivityResumed clears it.
        foregroundTracker.checkResumeFromBackground(new ForegroundTracker.BackgroundCallback() {
            @Override
            public void onResult(boolean resumeFromBackground) {
                if (resumeFromBackground) {
                    if (!backgroundRestored) {
                    }
                }
            }
        }, BaseActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundTracker.onActivityResumed(BaseActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The tracker treats this as backgrounding only if this activity was the last one resumed.
        foregroundTracker.onActivityStopped(BaseActivity.this);
    }

}
