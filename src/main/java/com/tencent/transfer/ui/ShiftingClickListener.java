package com.tencent.transfer.ui;

import android.view.View;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * The transfer screen's button: the transfer is cancelled, and the screen waits for its end.
 */
final class ShiftingClickListener implements View.OnClickListener {

    private final WeakReference<ShiftingActivity> activityRef;

    ShiftingClickListener(ShiftingActivity activity) {
        activityRef = new WeakReference<ShiftingActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        ShiftingActivity activity = activityRef.get();
        if (activity == null || activity.transferLogic == null) {
            return;
        }
        ShiftingActivity.markCanceled(activity);
        ShiftingActivity.showProgressDialog(activity, activity.getString(R.string.canceling));
        activity.transferLogic.cancelTransfer();
    }
}
