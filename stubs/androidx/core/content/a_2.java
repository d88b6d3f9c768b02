/*
 * Stand-in for AndroidX Core's ContextCompat, imported under the obfuscated name a_2:
 * a(context, permission) is the platform's check of the permission for this process.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
