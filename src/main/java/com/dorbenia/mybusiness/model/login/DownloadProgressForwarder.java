/*
 * Receives FileDownloader progress for one ResourceDownloadTask, logs each value, and posts a
 * ProgressUpdateRunnable to the main handler so that updateDownloadProgress runs there with the
 * task's version.
 */
package com.dorbenia.mybusiness.model.login;

import app.download.FileDownloader;
import app.common.lib.util.LogHelper;
import app.download.ThreadUtils;

class DownloadProgressForwarder implements FileDownloader.ProgressListener {

    ResourceDownloadTask task;

    DownloadProgressForwarder(ResourceDownloadTask task){
        this.task = task;
    }

    @Override
    public void onProgress(int state, float progress) {
        LogHelper.trackEvent("progress",""+progress);
        ThreadUtils.getMainHandler().post(new ProgressUpdateRunnable(this,state,progress));
    }
}
