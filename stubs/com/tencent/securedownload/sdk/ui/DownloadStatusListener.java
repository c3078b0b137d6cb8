// Stand-in for the secure-download SDK's shortcut-screen download listener: passes each status of
// the app download (told on a download thread) to the screen's handler.
package com.tencent.securedownload.sdk.ui;

import download.DownloadInfo;
import download.DownloadListener;

class DownloadStatusListener implements DownloadListener {

    private final ShortCutActivity activity;

    DownloadStatusListener(ShortCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged(DownloadInfo info) {
        activity.uiHandler.obtainMessage(0, info).sendToTarget();
    }
}
