package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * "Grant" of the receiver's request to be the default messaging app: the system asks again.
 */
final class PermissionRequestDialogListener implements DialogInterface.OnClickListener {

    private final WeakReference<ServerFinishActivity> activityRef;

    PermissionRequestDialogListener(ServerFinishActivity activity) {
        activityRef = new WeakReference<ServerFinishActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ServerFinishActivity activity = activityRef.get();
        if (activity != null && activity.permissionHelper != null) {
            activity.permissionHelper.request();
        }
    }
}
