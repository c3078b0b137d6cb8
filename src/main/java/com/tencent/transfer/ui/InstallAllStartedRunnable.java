package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * Every listed app is queued for the silent installer: the rows show it.
 */
final class InstallAllStartedRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    InstallAllStartedRunnable(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InstallSoftActivity.dismissProgressDialog(activity);
        activity.adapter.notifyDataSetChanged();
    }
}
