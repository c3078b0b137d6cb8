package com.tencent.transfer.ui;

import uiutil.DeviceViewAnimator;

import java.lang.ref.WeakReference;

/**
 * One sender found: its name shows in slot 3 with its mark.
 */
final class OneDeviceAnimListener implements DeviceViewAnimator.Listener {

    private final WeakReference<PrepareActivity> activityRef;
    private final DeviceViewAnimator animator;

    OneDeviceAnimListener(PrepareActivity activity, DeviceViewAnimator animator) {
        activityRef = new WeakReference<PrepareActivity>(activity);
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd() {
        PrepareActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            animator.showViews(2, 8);
        }
    }
}
