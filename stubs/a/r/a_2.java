/*
 * Stand-in for AndroidX WebKit's WebSettingsCompat, imported under the obfuscated name a.r.a_2:
 * a(settings, mode) hands the force-dark mode to the platform's WebSettings.
 */
package a.r;

import android.webkit.WebSettings;

public class a_2 {
    @SuppressWarnings("deprecation")
    public static void a(WebSettings settings, int mode) {
        settings.setForceDark(mode);
    }
}
