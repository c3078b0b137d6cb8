package com.tencent.transfer.ui;

import android.content.DialogInterface;

/**
 * Dismissing the receiver's import question: nothing is imported.
 */
final class ImportDialogCancelListener implements DialogInterface.OnCancelListener {

    ImportDialogCancelListener(ServerFinishActivity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
