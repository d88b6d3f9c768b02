/*
 * Stores the user's chosen theme name in the package-named preferences and reports the theme
 * implied by the system night mode; the two are read independently.
 */
package app.common.lib.util.theme;

import android.content.Context;
import android.content.res.Configuration;

import app.download.PrefsUtil;

public class ThemeUtils {
    private static final String THEME_KEY = "theme";

    public static void saveTheme(Context context, String theme) {
        PrefsUtil.putString(context, THEME_KEY, theme);
    }

    public static String getSavedTheme(Context context) {
        return PrefsUtil.getString(context, THEME_KEY, "view-theme-sys");
    }

    public static String getCurrentTheme(Context context) {
        // Masking keeps only the night bits of uiMode, so both undefined and no give light.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES ? "view-theme-dark" : "view-theme-light";
    }
}
