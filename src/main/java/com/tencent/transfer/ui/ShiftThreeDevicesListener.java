package com.tencent.transfer.ui;

import uiutil.DeviceViewAnimator;

import java.lang.ref.WeakReference;

/**
 * Three receivers found: their names show in slots A, F and E with their buttons.
 */
final class ShiftThreeDevicesListener implements DeviceViewAnimator.Listener {

    private final WeakReference<ShiftActivity> activityRef;
    private final DeviceViewAnimator animator;

    ShiftThreeDevicesListener(ShiftActivity activity, DeviceViewAnimator animator) {
        activityRef = new WeakReference<ShiftActivity>(activity);
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd() {
        ShiftActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            animator.showViews(0, 5, 4, 6, 11, 10);
        }
    }
}
