/*
 * Reserves an empty .apk file in a "download" folder of the app's own storage, external when
 * available and internal otherwise, and keeps its absolute path for a later download to write
 * into. The started flag tells the caller whether the file could be created.
 */
package com.dorbenia.mybusiness.util.serve;

import android.content.Context;

import app.download.StorageUtils;

import java.io.File;
import java.io.IOException;

public class DownloadTarget {
    public String path;
    public boolean started = false;

    public String getPath() {
        return path;
    }

    /**
     * 准备目标路径的文件
     */
    public void prepareFile(Context context, String appName) {
        String folder;
        if (StorageUtils.isExternalStorageAvailable()) {
            folder = context.getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "download";
        } else {
            folder = context.getFilesDir().getAbsolutePath()
                    + File.separator + "download";
        }
        File file = new File(folder, appName + ".apk");
        // Both started and path are set before the file is created, so path is kept even if
        // creation fails; only an IOException clears started.
        started = true;
        path = file.getAbsolutePath();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // An existing file is deleted and recreated, so every download begins with an
                // empty file.
                file.delete();
                file.createNewFile();
            }

        } catch (IOException e) {
            started = false;
            e.printStackTrace();
        }
    }

    public boolean isStarted() {
        return started;
    }
}
