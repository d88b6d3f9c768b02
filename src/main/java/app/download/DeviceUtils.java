/*
 * Treats a device as a tablet when its screen size class is large or xlarge, read from the
 * configuration's screenLayout bits.
 */
package app.download;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {
    /**
     * 屏幕尺寸为 large 及以上时视为平板
     */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
