package com.tencent.transfer.ui;

import uiutil.DeviceViewAnimator;

import java.lang.ref.WeakReference;

/**
 * Two senders found: their names show in slots 2 and 4 with their marks.
 */
final class TwoDevicesAnimListener implements DeviceViewAnimator.Listener {

    private final WeakReference<PrepareActivity> activityRef;
    private final DeviceViewAnimator animator;

    TwoDevicesAnimListener(PrepareActivity activity, DeviceViewAnimator animator) {
        activityRef = new WeakReference<PrepareActivity>(activity);
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd() {
        PrepareActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            animator.showViews(1, 3, 7, 9);
        }
    }
}
