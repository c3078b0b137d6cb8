package com.tencent.transfer.ui;

import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;

import java.lang.ref.WeakReference;

/**
 * An app goes to the silent installer: its row shows it as installing.
 */
final class SilentInstallingRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final Object item;

    SilentInstallingRunnable(InstallSoftActivity activity, Object item) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.item = item;
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ((SoftToInstallItem) item).state = 1;
        activity.adapter.notifyDataSetChanged();
    }
}
