package com.tencent.transfer.ui;

import android.content.DialogInterface;

import com.tencent.transfer.tool.SharePrefUtil;

import java.lang.ref.WeakReference;

/**
 * The silent-install question on the recommended app: confirm turns silent install on and installs it so; the other button installs it the usual way.
 */
final class RecommendSilentConfirmListener implements DialogInterface.OnClickListener {

    private final WeakReference<InstallSoftActivity> activityRef;

    RecommendSilentConfirmListener(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        SharePrefUtil.setInt("key_silent_install", which == DialogInterface.BUTTON_POSITIVE ? 1 : -1);
        InstallSoftActivity.installRecommend(activity);
    }
}
