package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * The leave question shown while an install runs: its first button leaves.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {

    private final WeakReference<InstallSoftActivity> activityRef;

    ExitConfirmListener(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.finish();
        }
    }
}
