package com.tencent.transfer.ui;

import android.content.DialogInterface;

/**
 * Dismissing the receiver's exit question: the search goes on.
 */
final class ExitDialogCancelListener implements DialogInterface.OnCancelListener {

    ExitDialogCancelListener(PrepareActivity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
