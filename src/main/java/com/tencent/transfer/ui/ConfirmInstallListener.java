package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Confirm of the long-press question on an app: the app is installed.
 */
final class ConfirmInstallListener implements DialogInterface.OnClickListener {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final int position;
    private final Object item;

    ConfirmInstallListener(InstallSoftActivity activity, int position, Object item) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.onClickButton(position, null, item);
        }
    }
}
