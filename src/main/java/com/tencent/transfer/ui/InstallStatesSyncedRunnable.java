package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * The rows show the install states taken over from the silent installer.
 */
final class InstallStatesSyncedRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    InstallStatesSyncedRunnable(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.adapter.notifyDataSetChanged();
        activity.updateTopBarButton();
    }
}
