/*
 * Detects when the app comes back after at least five seconds in the background. The tracker keeps
 * the last resumed activity as its context, and only a stop of that same activity counts as going
 * to the background, which records the time and shows a toast. A later restart check compares the
 * elapsed time with the timeout and then clears the stop flag.
 */
package app.download;

import android.content.Context;
import android.widget.Toast;

import com.dorbenia.mybusiness.sas.R;

public class ForegroundTracker {
    private static long backgroundTimeoutMs = 5000;

    private Context context;

    private long stopTime;
    private boolean wasStopped = false;

    private static ForegroundTracker instance;

    private Runnable backgroundToast;

    private ForegroundTracker(Context context) {
        // Shown when the activity last resumed is stopped
        backgroundToast = new Runnable() {
            @Override
            public void run() {
                String text = ForegroundTracker.this.context.getResources().getString(R.string.app_name) + "已经切换到后台运行";
                Toast.makeText(ForegroundTracker.this.context, text, Toast.LENGTH_LONG).show();
            }
        };
        this.context = context;
    }

    /**
     * Only the first caller's context is stored; every later caller gets the same instance.
     */
    public static ForegroundTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (ForegroundTracker.class) {
                if (instance == null) {
                    instance = new ForegroundTracker(context);
                }
            }
        }
        return instance;
    }

    public void onActivityResumed(Context ctx) {
        context = ctx;
        wasStopped = false;
    }

    public void checkResumeFromBackground(BackgroundCallback callback, Context ctx) {
        this.context = ctx;
        // Example: a stop at 1000 ms and a check at 7000 ms give 6000 ≥ 5000, so the result is
        // true; a check at 4000 ms gives false.
        if (wasStopped && (System.currentTimeMillis() - stopTime) >= backgroundTimeoutMs) {
            // Here we transition from background back to foreground
            callback.onResult(true);
        } else {
            // Means either wasStopped true, but time didn't exceed, or wasStopped was false.
            callback.onResult(false);
        }
        wasStopped = false;
    }

    public void onActivityStopped(Context ctx) {
        // When one activity opens another, the new one resumes before the old one stops, so the
        // contexts differ and neither a background state nor a toast is recorded.
        if (context.equals(ctx)) {
            context = ctx;
            wasStopped = true;
            stopTime = System.currentTimeMillis();
            backgroundToast.run();
        }else {
            wasStopped = false;
        }
    }

    public interface BackgroundCallback {
        void onResult(boolean resumeFromBackground);
    }
}
