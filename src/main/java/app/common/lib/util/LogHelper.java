/*
 * Static hooks for logging a tracked event or an error by category.
 */
package app.common.lib.util;

public class LogHelper {
    public static void trackEvent(String category, String action) {
    }

    public static void trackError(String category, String message) {
    }
}
