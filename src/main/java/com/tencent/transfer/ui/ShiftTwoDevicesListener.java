package com.tencent.transfer.ui;

import uiutil.DeviceViewAnimator;

import java.lang.ref.WeakReference;

/**
 * Two receivers found: their names show in slots B and D with their buttons.
 */
final class ShiftTwoDevicesListener implements DeviceViewAnimator.Listener {

    private final WeakReference<ShiftActivity> activityRef;
    private final DeviceViewAnimator animator;

    ShiftTwoDevicesListener(ShiftActivity activity, DeviceViewAnimator animator) {
        activityRef = new WeakReference<ShiftActivity>(activity);
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd() {
        ShiftActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            animator.showViews(1, 3, 7, 9);
        }
    }
}
