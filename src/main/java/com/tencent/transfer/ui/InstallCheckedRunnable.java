package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * After an install returned: the list shows the result and the next queued app goes on.
 */
final class InstallCheckedRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    InstallCheckedRunnable(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.adapter.notifyDataSetChanged();
        activity.installNext();
    }
}
