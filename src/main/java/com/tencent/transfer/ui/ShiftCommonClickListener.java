package com.tencent.transfer.ui;

import android.view.View;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * Buttons of the sender's search screen: retry opens the hotspot again, back closes it and
 * leaves.
 */
final class ShiftCommonClickListener implements View.OnClickListener {

    private final WeakReference<ShiftActivity> activityRef;

    ShiftCommonClickListener(ShiftActivity activity) {
        activityRef = new WeakReference<ShiftActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        ShiftActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (v.getId() == R.id.retry_button) {
            if (activity.clientLogic != null) {
                activity.clientLogic.openAP();
            }
            activity.handler.sendEmptyMessageDelayed(21, 8000);
        } else {
            if (activity.clientLogic != null) {
                activity.clientLogic.senderExit();
                activity.clientLogic.closeAP();
            }
            activity.finish();
        }
    }
}
