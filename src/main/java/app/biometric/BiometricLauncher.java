/*
 * Builds a new HaiWeiBiometric for the given context on every call and passes the callback to its
 * authenticate method.
 */
package app.biometric;

import android.content.Context;

import com.dorbenia.mybusiness.util.biometric.haiwei.HaiWeiBiometric;

public class BiometricLauncher {
    public static void authenticate(Context context, HaiWeiBiometric.ResultCallback callback) {
        HaiWeiBiometric haiWeiBiometric = new HaiWeiBiometric(context);
        haiWeiBiometric.authenticate(callback);
    }
}
