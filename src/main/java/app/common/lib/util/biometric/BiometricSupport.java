/*
 * Reports true only when Build.MANUFACTURER matches one fixed vendor name, ignoring case.
 */
package app.common.lib.util.biometric;

import android.os.Build;

public class BiometricSupport {
    /**
     * 华为设备使用厂商人脸识别
     */
    public static boolean isAvailable() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
