package com.tencent.transfer.ui;

import android.content.DialogInterface;

import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.transfer.tool.SharePrefUtil;

import java.lang.ref.WeakReference;

/**
 * The silent-install question on an app: confirm turns silent install on and installs the app so; the other button installs it the usual way.
 */
final class SilentDialogConfirmListener implements DialogInterface.OnClickListener {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final Object item;

    SilentDialogConfirmListener(InstallSoftActivity activity, Object item) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        SharePrefUtil.setInt("key_silent_install", which == DialogInterface.BUTTON_POSITIVE ? 1 : -1);
        activity.onClickButton(activity.adapter.getPositionInList((SoftToInstallItem) item), null, item);
    }
}
