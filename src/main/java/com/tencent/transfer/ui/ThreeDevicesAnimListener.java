package com.tencent.transfer.ui;

import uiutil.DeviceViewAnimator;

import java.lang.ref.WeakReference;

/**
 * Three senders found: their names show in slots 1, 6 and 5 with their marks.
 */
final class ThreeDevicesAnimListener implements DeviceViewAnimator.Listener {

    private final WeakReference<PrepareActivity> activityRef;
    private final DeviceViewAnimator animator;

    ThreeDevicesAnimListener(PrepareActivity activity, DeviceViewAnimator animator) {
        activityRef = new WeakReference<PrepareActivity>(activity);
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd() {
        PrepareActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            animator.showViews(0, 5, 4, 6, 11, 10);
        }
    }
}
