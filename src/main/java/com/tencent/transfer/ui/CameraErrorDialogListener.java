package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Confirm button of the scan screen's camera error: the receiver leaves and the screen closes, as
 * nothing can be scanned without the camera.
 */
final class CameraErrorDialogListener implements DialogInterface.OnClickListener {

    private final WeakReference<CodeCaptureActivity> activityRef;

    CameraErrorDialogListener(CodeCaptureActivity activity) {
        activityRef = new WeakReference<CodeCaptureActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CodeCaptureActivity activity = activityRef.get();
        if (activity != null) {
            activity.exitReceiver();
            activity.finish();
        }
    }
}
