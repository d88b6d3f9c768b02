/*
 * Stand-in for AndroidX WebKit's WebViewFeature (served only as an Android AAR):
 * isFeatureSupported tells whether the platform's WebSettings supports the feature.
 */
package androidx.webkit;

import android.webkit.WebSettings;

public class WebViewFeature {
    public static boolean isFeatureSupported(String feature) {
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
