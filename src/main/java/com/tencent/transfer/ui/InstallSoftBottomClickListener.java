package com.tencent.transfer.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The app list's bottom button: every listed app is installed, one after the other.
 */
final class InstallSoftBottomClickListener implements View.OnClickListener {

    private final WeakReference<InstallSoftActivity> activityRef;

    InstallSoftBottomClickListener(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void onClick(View v) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InstallSoftActivity.startInstallAllTask(activity);
    }
}
