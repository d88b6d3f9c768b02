/*
 * Posted to the main handler when a resource download throws; reports STATE_FAILED at 100 to the
 * activity's updateDownloadProgress.
 */
package com.dorbenia.mybusiness.model.login;

import app.download.FileDownloader;

class DownloadFailedRunnable implements Runnable {

    ResourceDownloadTask task;

    DownloadFailedRunnable(ResourceDownloadTask task){
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.updateDownloadProgress(task.version,FileDownloader.ProgressListener.STATE_FAILED,100);
    }
}
