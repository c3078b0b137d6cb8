package com.tencent.qqpim.apps.invalidcontact;

import android.content.DialogInterface;

/**
 * The "why" dialog's OK button closes it.
 */
class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    private final FindContactActivity activity;

    ConfirmDialogClickListener(FindContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
