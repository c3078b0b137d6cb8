package com.tencent.transfer.ui;

import android.content.DialogInterface;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Buttons of the sender's "hotspot could not be created" dialog: the right button tries to open
 * the hotspot again, the left one leaves.
 */
final class ShiftApFailDialogListener implements DialogInterface.OnClickListener {

    private final Handler handler;
    private final WeakReference<ShiftActivity> activityRef;

    ShiftApFailDialogListener(Handler handler, ShiftActivity activity) {
        this.handler = handler;
        activityRef = new WeakReference<ShiftActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ShiftActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (activity.clientLogic != null) {
                activity.clientLogic.openAP();
            }
            handler.sendEmptyMessageDelayed(21, 8000);
        } else {
            activity.finish();
        }
    }
}
