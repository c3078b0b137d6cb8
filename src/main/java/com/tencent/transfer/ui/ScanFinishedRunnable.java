package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * The received apps are listed: the wait ends and the top bar offers "install all" when there are any.
 */
final class ScanFinishedRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    ScanFinishedRunnable(InstallSoftActivity activity) {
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
        activity.updateTopBarButton();
    }
}
