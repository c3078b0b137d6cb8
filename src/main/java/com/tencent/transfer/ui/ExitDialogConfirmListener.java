package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * "Leave" of the receiver's exit question: the pairing is given up and the screen closes.
 */
final class ExitDialogConfirmListener implements DialogInterface.OnClickListener {

    private final WeakReference<PrepareActivity> activityRef;

    ExitDialogConfirmListener(PrepareActivity activity) {
        activityRef = new WeakReference<PrepareActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PrepareActivity activity = activityRef.get();
        if (activity != null) {
            activity.exitReceiver();
            activity.finish();
        }
    }
}
