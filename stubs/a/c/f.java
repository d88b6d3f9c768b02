/*
 * Stand-in for AndroidX Biometric's BiometricPrompt, imported under the obfuscated name a.c.f.
 * A device's prompt can't run here: the platform's BiometricManager says whether the device can
 * authenticate with the prompt's authenticators; yes gives the success callback, no the error
 * callback with the platform's code, both through the executor. After a() (cancel) no callback comes.
 */
package a.c;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;

import java.util.concurrent.Executor;

public class f {
    private final Activity activity;
    private final Executor executor;
    private final a_2 callback;
    private boolean cancelled;

    public f(Activity activity, Executor executor, a_2 callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    /** starts the prompt */
    public void a(d info) {
        cancelled = false;
        BiometricManager manager = activity.getSystemService(BiometricManager.class);
        final int result = manager.canAuthenticate(info.authenticators);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                if (result == BiometricManager.BIOMETRIC_SUCCESS) {
                    callback.a(new b_2());
                } else {
                    callback.a(result, "Biometric authentication unavailable (" + result + ")");
                }
            }
        });
    }

    /** cancels the prompt */
    public void a() {
        cancelled = true;
    }

    /** the prompt's callback */
    public static class a_2 {
        /** one failed try */
        public void a() {
        }

        /** an error */
        public void a(int code, CharSequence message) {
        }

        /** success */
        public void a(b_2 result) {
        }
    }

    /** the result of a successful authentication */
    public static class b_2 {
    }

    /** the prompt's info; a stand-in shows no prompt, so only the authenticators are kept */
    public static class d {
        final int authenticators;

        d(int authenticators) {
            this.authenticators = authenticators;
        }

        public static class a_2 {
            private int authenticators;

            /** allowed authenticators */
            public a_2 a(int authenticators) {
                this.authenticators = authenticators;
                return this;
            }

            /** title */
            public a_2 b(CharSequence title) {
                return this;
            }

            /** subtitle */
            public a_2 a(CharSequence subtitle) {
                return this;
            }

            public d a() {
                return new d(authenticators);
            }
        }
    }
}
