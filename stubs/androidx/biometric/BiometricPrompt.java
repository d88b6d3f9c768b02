/*
 * Stand-in for AndroidX Biometric's BiometricPrompt (served only as an Android AAR).
 * A device's prompt can't run here: the platform's BiometricManager says whether the device can
 * authenticate with the prompt's authenticators; yes gives the success callback, no the error
 * callback with the platform's code, both through the executor. After cancelAuthentication() no
 * callback comes.
 */
package androidx.biometric;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;

import java.util.concurrent.Executor;

public class BiometricPrompt {
    private final Activity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;
    private boolean cancelled;

    public BiometricPrompt(Activity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(PromptInfo info) {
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
                    callback.onAuthenticationSucceeded(new AuthenticationResult());
                } else {
                    callback.onAuthenticationError(result, "Biometric authentication unavailable (" + result + ")");
                }
            }
        });
    }

    public void cancelAuthentication() {
        cancelled = true;
    }

    public static class AuthenticationCallback {
        public void onAuthenticationFailed() {
        }

        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }
    }

    public static class AuthenticationResult {
    }

    /** the prompt's info; a stand-in shows no prompt, so only the authenticators are kept */
    public static class PromptInfo {
        final int authenticators;

        PromptInfo(int authenticators) {
            this.authenticators = authenticators;
        }

        public static class Builder {
            private int authenticators;

            public Builder setAllowedAuthenticators(int authenticators) {
                this.authenticators = authenticators;
                return this;
            }

            public Builder setTitle(CharSequence title) {
                return this;
            }

            public Builder setSubtitle(CharSequence subtitle) {
                return this;
            }

            public PromptInfo build() {
                return new PromptInfo(authenticators);
            }
        }
    }
}
