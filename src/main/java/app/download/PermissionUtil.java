/*
 * Checks runtime permissions through ContextCompat and reports whether one permission, or any of
 * several, is denied.
 */
package app.download;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 获取权限工具类
 */

public class PermissionUtil {

    /**
     * 判断权限是否未授予
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 判断是否有权限未授予
     */
    public static boolean anyPermissionDenied(Context context, String... permissions) {
        // Stops at the first denied permission; with no arguments it returns false.
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return true;
            }
        }
        return false;
    }
}
