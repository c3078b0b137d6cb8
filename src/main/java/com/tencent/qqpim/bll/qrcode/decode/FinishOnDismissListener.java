/*
 * Finishes the given activity when a dialog is cancelled, when a dialog button is clicked, or when
 * it is run directly; InactivityTimer schedules it as its idle task.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simply finish()es an {@link Activity} when a Dialog is dismissed or when run.
 */
public final class FinishOnDismissListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {

    private final Activity activity;

    public FinishOnDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public void run() {
        activity.finish();
    }

}
