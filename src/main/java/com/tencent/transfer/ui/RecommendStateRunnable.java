package com.tencent.transfer.ui;


import java.lang.ref.WeakReference;

/**
 * The recommended app's row: its button is usable or not.
 */
final class RecommendStateRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final boolean show;

    RecommendStateRunnable(InstallSoftActivity activity, boolean show) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.show = show;
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.actionButton.setEnabled(show);
        activity.recommendComponent.setEnabled(show);
    }
}
