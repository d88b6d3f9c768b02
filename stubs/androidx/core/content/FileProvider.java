/*
 * Stand-in for AndroidX Core's FileProvider (served only as an Android AAR):
 * getUriForFile gives a content:// Uri of the authority naming the file.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
