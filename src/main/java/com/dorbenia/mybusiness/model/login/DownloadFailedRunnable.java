package com.dorbenia.mybusiness.model.login;

class DownloadFailedRunnable implements Runnable {

    ResourceDownloadTask task;

    DownloadFailedRunnable(ResourceDownloadTask task){
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.updateDownloadProgress(task.version,3,100);
    }
}
