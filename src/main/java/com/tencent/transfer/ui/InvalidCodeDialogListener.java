package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Confirm button of the scan screen's "invalid code" dialog: scanning goes on.
 */
final class InvalidCodeDialogListener implements DialogInterface.OnClickListener {

    private final WeakReference<CodeCaptureActivity> activityRef;

    InvalidCodeDialogListener(CodeCaptureActivity activity) {
        activityRef = new WeakReference<CodeCaptureActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CodeCaptureActivity activity = activityRef.get();
        if (activity != null && activity.captureHandler != null) {
            activity.captureHandler.restartPreview();
        }
    }
}
