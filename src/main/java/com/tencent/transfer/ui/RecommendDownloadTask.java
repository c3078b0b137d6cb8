package com.tencent.transfer.ui;

import java.lang.ref.WeakReference;

/**
 * Downloads the recommended app off the main thread.
 */
final class RecommendDownloadTask implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    RecommendDownloadTask(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity != null) {
            activity.downloader.start();
        }
    }
}
