package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * Silent install is not chosen yet: the user is asked whether to use it for this app.
 */
final class SilentDisabledRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final Object item;

    SilentDisabledRunnable(InstallSoftActivity activity, Object item) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.item = item;
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InstallSoftActivity.showSilentDisabledDialog(activity, item);
    }
}
