package com.tencent.transfer.ui;

import android.content.DialogInterface;

/**
 * Button of the receiver's note that messages are written as the default messaging app.
 */
final class SmsDialogClickListener implements DialogInterface.OnClickListener {

    SmsDialogClickListener(ServerFinishActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
