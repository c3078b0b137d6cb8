package com.tencent.transfer.ui;

import uiutil.DeviceViewAnimator;

import java.lang.ref.WeakReference;

/**
 * One receiver found: its name shows in slot C with its button.
 */
final class ShiftOneDeviceListener implements DeviceViewAnimator.Listener {

    private final WeakReference<ShiftActivity> activityRef;
    private final DeviceViewAnimator animator;

    ShiftOneDeviceListener(ShiftActivity activity, DeviceViewAnimator animator) {
        activityRef = new WeakReference<ShiftActivity>(activity);
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd() {
        ShiftActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            animator.showViews(2, 8);
        }
    }
}
