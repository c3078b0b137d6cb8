package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Dismissing the silent-install question: the app is installed the usual way this time.
 */
final class SilentDialogCancelListener implements DialogInterface.OnCancelListener {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final Object item;

    SilentDialogCancelListener(InstallSoftActivity activity, Object item) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.item = item;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        InstallSoftActivity.startInstallItem(activity, item);
    }
}
