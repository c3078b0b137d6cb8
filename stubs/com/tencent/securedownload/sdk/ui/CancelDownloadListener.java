// Stand-in for the secure-download SDK's "cancel download" button listener of the shortcut
// screen: stops the app download and closes the screen.
package com.tencent.securedownload.sdk.ui;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {

    private final ShortCutActivity activity;

    CancelDownloadListener(ShortCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.downloadTaskManager != null) {
            activity.downloadTaskManager.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.finish();
    }
}
