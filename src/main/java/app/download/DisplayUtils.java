package app.download;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    public static int dpToPx(Context context, float dp) {
        // Multiplies by density, so with density 2.0 a value of 10 yields 20 (rounded by the added
        // 0.5).
        return (int) (dp * metrics.density + 0.5f);
    }

}
