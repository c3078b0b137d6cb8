/*
 * Base for helpers that show one non-cancelable message dialog over a subclass-supplied activity
 * and close it later; activity must be set before showDialog, and dismissDialog does nothing once
 * the activity is finishing or the dialog is hidden.
 */
package com.tencent.qqpim.ui.sms;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 *
 * 对话框的显示基类
 *
 */
public abstract class BaseDialogHelper {
    protected Activity activity = null;
    protected Dialog dialog;

    protected void showDialog(String str) {
        DialogManager.DialogBuilder b = new DialogManager.DialogBuilder(activity, activity.getClass());
        b.setMessage(str)
                .setCancelable(false);
        dialog = b.create(3);
        dialog.show();
    }

    protected void dismissDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
