package com.tencent.transfer.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * Messages of the app list about the recommended app's download and the installs: 1 download
 * started, 2 progress (obj: bytes read), 3 download stopped, 5 download failed, 6 download
 * result (arg1), 11 back from the system installer.
 */
final class InstallSoftHandler extends Handler {

    private final WeakReference<InstallSoftActivity> activityRef;

    InstallSoftHandler(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
                activity.actionState = 1;
                activity.statusText.setText(activity.getString(R.string.downloadProgressPrefix)
                        + InstallSoftActivity.resetProgress() + activity.getString(R.string.downloadProgressSuffix));
                break;
            case 2:
                InstallSoftActivity.updateDownloadProgress(activity, (Long) msg.obj);
                break;
            case 3:
                InstallSoftActivity.resetRecommendAfterInterrupt(activity);
                break;
            case 5:
                InstallSoftActivity.resetRecommendDownload(activity);
                InstallSoftActivity.onRecommendDownloadResult(activity, 5);
                break;
            case 6:
                InstallSoftActivity.onRecommendDownloadResult(activity, msg.arg1);
                break;
            case 11:
                activity.installNext();
                break;
            default:
                break;
        }
    }
}
