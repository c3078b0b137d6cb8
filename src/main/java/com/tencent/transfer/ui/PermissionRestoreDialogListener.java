package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Button of the receiver's note on giving the default messaging app back: the system asks the
 * user to restore the previous one.
 */
final class PermissionRestoreDialogListener implements DialogInterface.OnClickListener {

    private final WeakReference<ServerFinishActivity> activityRef;

    PermissionRestoreDialogListener(ServerFinishActivity activity) {
        activityRef = new WeakReference<ServerFinishActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ServerFinishActivity activity = activityRef.get();
        if (activity != null && activity.permissionHelper != null) {
            activity.permissionHelper.restore();
        }
    }
}
