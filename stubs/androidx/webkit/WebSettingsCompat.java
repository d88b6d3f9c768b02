/*
 * Stand-in for AndroidX WebKit's WebSettingsCompat (served only as an Android AAR):
 * setForceDark hands the force-dark mode to the platform's WebSettings.
 */
package androidx.webkit;

import android.webkit.WebSettings;

public class WebSettingsCompat {
    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, int mode) {
        settings.setForceDark(mode);
    }
}
