// Stand-in for the secure-download SDK's dialog button listener that only closes the dialog.
package com.tencent.securedownload.sdk.ui;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    private final ShortCutActivity activity;

    DismissListener(ShortCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
