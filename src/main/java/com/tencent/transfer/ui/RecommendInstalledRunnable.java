package com.tencent.transfer.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The recommended app is installed: its row goes away.
 */
final class RecommendInstalledRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;

    RecommendInstalledRunnable(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.recommendComponent.setVisibility(View.GONE);
    }
}
