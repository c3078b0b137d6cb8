package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * The "install all" question of the top bar: its confirm button (the second) installs every listed app.
 */
final class TopBarConfirmListener implements DialogInterface.OnClickListener {

    private final WeakReference<InstallSoftActivity> activityRef;

    TopBarConfirmListener(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            InstallSoftActivity.startInstallAllTask(activity);
        }
    }
}
