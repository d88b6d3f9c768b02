/*
 * Stand-in for the Huawei face recognition SDK's FaceManager (a device's SDK): the platform's
 * BiometricManager answers; hardware is detected unless it reports none, templates are enrolled
 * when it can authenticate, and authenticate reports success, or an error when it can't.
 */
package com.huawei.facerecognition;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.CancellationSignal;
import android.os.Handler;

public class FaceManager {
    private final Context context;

    FaceManager(Context context) {
        this.context = context;
    }

    private int canAuthenticate() {
        return context.getSystemService(BiometricManager.class)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
    }

    public boolean isHardwareDetected() {
        return canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    public boolean hasEnrolledTemplates() {
        return canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public void authenticate(Object crypto, CancellationSignal cancel, int flags,
                             AuthenticationCallback callback, Handler handler) {
        if (cancel != null && cancel.isCanceled()) {
            return;
        }
        int result = canAuthenticate();
        if (result == BiometricManager.BIOMETRIC_SUCCESS) {
            callback.onAuthenticationSucceeded(new AuthenticationResult());
        } else {
            callback.onAuthenticationError(result, "Face authentication unavailable (" + result + ")");
        }
    }

    public static class AuthenticationResult {
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
