/*
 * Returns one string from the app's manifest meta-data by key, looked up through the package
 * manager for the running package. A key with no string entry yields null from Bundle.getString.
 */
package app.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppMetadata {
    public static String readMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        Bundle metaData = appInfo.metaData;
        return metaData.getString(key);
    }
}
