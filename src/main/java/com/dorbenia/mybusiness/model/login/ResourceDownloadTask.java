/*
 * Downloads one resource zip on the thread started by downloadResources, writing to
 * getResZipPath(version) while a DownloadProgressForwarder relays progress. An IOException posts
 * DownloadFailedRunnable to the main handler; otherwise the outcome reaches the activity only
 * through the listener's states, and updateDownloadProgress starts unpacking on STATE_DOWNLOADED.
 */
package com.dorbenia.mybusiness.model.login;

import app.download.FileDownloader;
import app.download.ThreadUtils;

import java.io.IOException;

class ResourceDownloadTask implements Runnable {

    LoginWebActivity activity;
    String version;
    String url;

    ResourceDownloadTask(LoginWebActivity activity, String version, String url){
        this.activity = activity;
        this.version = version;
        this.url = url;
    }

    @Override
    public void run() {
        FileDownloader fileDownloader = new FileDownloader();
        String zipPath = activity.getResZipPath(version);
        DownloadProgressForwarder listener = new DownloadProgressForwarder(this);
        try {
            fileDownloader.downloadFile(url, zipPath, listener);
        } catch (IOException e) {
            e.printStackTrace();
            ThreadUtils.getMainHandler().post(new DownloadFailedRunnable(this));
        }
    }
}
