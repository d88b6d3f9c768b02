/*
 * Reads the installed package's version name and code, and compares dotted version strings segment
 * by segment.
 */
package app.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.math.BigInteger;

/**
 * 应用版本信息
 */
public class AppVersionUtils {
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is rethrown unchecked, so the getters never
            // return from a null package.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /** 按段比较版本号，数字段按数值比较，如 1.0.10 大于 1.0.9 */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // A missing segment counts as 0, so 1.2 and 1.2.0 compare equal.
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            // Two all-digit segments compare as BigInteger, so long runs cannot overflow and 01
            // equals 1; otherwise plain string order applies, e.g. a against 10 gives a positive
            // result because a sorts after 1.
            int result = part1.matches("\\d+") && part2.matches("\\d+")
                    ? new BigInteger(part1).compareTo(new BigInteger(part2)) : part1.compareTo(part2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
