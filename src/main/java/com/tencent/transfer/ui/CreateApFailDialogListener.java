package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Buttons of the pack screen's "hotspot could not be created" dialog: "not now" leaves the
 * transfer, cancel stays on the screen.
 */
final class CreateApFailDialogListener implements DialogInterface.OnClickListener {

    private final WeakReference<PackActivity> activityRef;

    CreateApFailDialogListener(PackActivity activity) {
        activityRef = new WeakReference<PackActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PackActivity activity = activityRef.get();
        if (activity != null && which == DialogInterface.BUTTON_POSITIVE) {
            activity.notifySenderExit();
            activity.finish();
        }
    }
}
