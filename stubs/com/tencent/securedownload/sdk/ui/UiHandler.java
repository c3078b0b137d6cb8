// Stand-in for the secure-download SDK's shortcut-screen handler: brings the app download's status
// to the main thread and lets the screen show it.
package com.tencent.securedownload.sdk.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import download.DownloadInfo;

class UiHandler extends Handler {

    private final WeakReference<ShortCutActivity> activityRef;

    UiHandler(ShortCutActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<ShortCutActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ShortCutActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && msg.obj instanceof DownloadInfo) {
            ShortCutActivity.handleDownloadStatus(activity, (DownloadInfo) msg.obj);
        }
    }
}
