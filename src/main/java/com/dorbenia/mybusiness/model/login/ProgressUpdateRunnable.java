/*
 * Carries one state and progress pair from DownloadProgressForwarder to the main handler, then
 * passes them with the task's version to LoginWebActivity.updateDownloadProgress.
 */
package com.dorbenia.mybusiness.model.login;

class ProgressUpdateRunnable implements Runnable {

    DownloadProgressForwarder forwarder;
    int state;
    float progress;

    ProgressUpdateRunnable(DownloadProgressForwarder forwarder, int state, float progress){
        this.forwarder = forwarder;
        this.state = state;
        this.progress = progress;
    }

    @Override
    public void run() {
        forwarder.task.activity.updateDownloadProgress(forwarder.task.version,state,progress);
    }
}
