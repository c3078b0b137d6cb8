/*
 * Holds the activity and a single modal progress dialog for subclasses. showProgress builds a
 * non-cancelable dialog through DialogManager and replaces the dialog field. dismissProgress
 * closes it only while the activity is not finishing and the dialog is showing.
 */
package sms.backup;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.belnonor.ui.dialog.DialogManager;

public abstract class ProgressDialogHost {
    /**
     * The activity
     */
    protected Activity activity;
    /**
     * Dialog
     */
    protected Dialog dialog;
    {
        activity = null;
    }

    protected void showProgress(String message) {
        // activity must already be set, since both the builder and getClass use it.
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
        dialogBuilder.setSecondaryMessage(message).setCancelable(false);
        dialog = dialogBuilder.create(3);
        dialog.show();
    }

    protected void dismissProgress() {
        if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
