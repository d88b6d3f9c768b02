/*
 * Window helpers: paints an activity's status bar black, and reads the status bar height from the
 * platform's own dimension resource, giving 0 when that resource is not found.
 */
package app.common.lib.util.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    /**
     * 设置窗口的状态栏
     */
    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the bar background, so the color set next
        // would have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
