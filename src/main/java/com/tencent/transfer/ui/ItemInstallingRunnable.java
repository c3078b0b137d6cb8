package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * An app's row shows that it is being installed.
 */
final class ItemInstallingRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    ItemInstallingRunnable(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.adapter.notifyDataSetChanged();
    }
}
