/*
 * Stand-in for AndroidX WebKit's WebViewFeature, imported under the obfuscated name a.r.b_2:
 * a(feature) tells whether the platform's WebSettings supports the feature.
 */
package a.r;

import android.webkit.WebSettings;

public class b_2 {
    public static boolean a(String feature) {
        if (!"FORCE_DARK".equals(feature)) {
            return false;
        }
        try {
            WebSettings.class.getMethod("setForceDark", int.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
