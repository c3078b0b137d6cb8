package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Dismissing the silent-install question on the recommended app: its row is usable again.
 */
final class RecommendSilentCancelListener implements DialogInterface.OnCancelListener {

    private final WeakReference<InstallSoftActivity> activityRef;

    RecommendSilentCancelListener(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        activity.recommendComponent.setEnabled(true);
        activity.actionButton.setEnabled(true);
    }
}
