// Stand-in for the secure-download SDK's shortcut-screen download start: downloads the shortcut's
// app into the download folder under its app name (where the screen looks for it).
package com.tencent.securedownload.sdk.ui;

import java.io.File;

import core.DownloadTaskManager;

class StartDownloadRunnable implements Runnable {

    private final ShortCutActivity activity;

    StartDownloadRunnable(ShortCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String savePath = activity.getSavePath();
        if (savePath == null) {
            // no folder to download to
            activity.statusListener.onStatusChanged(failed());
            return;
        }
        File file = new File(savePath);
        if (activity.downloadTaskManager == null) {
            activity.downloadTaskManager = new DownloadTaskManager(activity);
        }
        activity.downloadTaskManager.download(file.getParent(), file.getName(), activity.shortcutInfo.url,
                activity.packageName, activity.statusListener);
    }

    private download.DownloadInfo failed() {
        download.DownloadInfo info = new download.DownloadInfo();
        info.status = download.DownloadInfo.Status.STATUS_SINGLE_FAILED.toInt();
        info.packageName = activity.packageName;
        return info;
    }
}
