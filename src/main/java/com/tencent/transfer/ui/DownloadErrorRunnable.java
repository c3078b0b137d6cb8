package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * The recommended app's download failed: its row offers the download again.
 */
final class DownloadErrorRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    DownloadErrorRunnable(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InstallSoftActivity.onRecommendDownloadResult(activity, 2);
    }
}
