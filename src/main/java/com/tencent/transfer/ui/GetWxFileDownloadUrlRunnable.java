package com.tencent.transfer.ui;

import java.lang.ref.WeakReference;

/**
 * The "more" screen's update of the file-transfer companion app: its download starts off the main
 * thread.
 */
final class GetWxFileDownloadUrlRunnable implements Runnable {

    private final WeakReference<MoreActivity> activityRef;

    GetWxFileDownloadUrlRunnable(MoreActivity activity) {
        activityRef = new WeakReference<MoreActivity>(activity);
    }

    @Override
    public void run() {
        MoreActivity activity = activityRef.get();
        if (activity != null) {
            activity.startDownload();
        }
    }
}
