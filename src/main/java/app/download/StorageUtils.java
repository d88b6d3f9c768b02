/*
 * Checks the external storage mount state, and writes Base64 text, decoded into bytes, to a file
 * after creating its folders.
 */
package app.download;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {
    /**
     * 外部存储是否已挂载
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 把网页传来的 Base64 图片写入 dir/name
     */
    public static void saveToFile(String dir, String name, String data) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // The stream replaces any existing file; an I/O failure is printed and swallowed, so
        // callers get no signal of it.
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(Base64.decode(data, Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
