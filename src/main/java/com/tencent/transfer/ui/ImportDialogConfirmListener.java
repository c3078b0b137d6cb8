package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * "Import" of the receiver's import question: the received records are imported.
 */
final class ImportDialogConfirmListener implements DialogInterface.OnClickListener {

    private final WeakReference<ServerFinishActivity> activityRef;

    ImportDialogConfirmListener(ServerFinishActivity activity) {
        activityRef = new WeakReference<ServerFinishActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ServerFinishActivity activity = activityRef.get();
        if (activity != null && which == DialogInterface.BUTTON_POSITIVE && activity.statusMsg != null) {
            activity.doImportLocalData(activity.statusMsg.getResult());
        }
    }
}
