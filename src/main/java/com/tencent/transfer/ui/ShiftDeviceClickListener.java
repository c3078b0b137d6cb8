package com.tencent.transfer.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A receiver's name on the sender's search screen: the transfer request goes to that receiver
 * (the view's tag is its place in the list).
 */
final class ShiftDeviceClickListener implements View.OnClickListener {

    private final WeakReference<ShiftActivity> activityRef;

    ShiftDeviceClickListener(ShiftActivity activity) {
        activityRef = new WeakReference<ShiftActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        ShiftActivity activity = activityRef.get();
        if (activity == null || !(v.getTag() instanceof Integer) || activity.receivers == null) {
            return;
        }
        int index = (Integer) v.getTag();
        if (index >= 0 && index < activity.receivers.size()) {
            activity.sendRequest(activity.receivers.get(index));
        }
    }
}
