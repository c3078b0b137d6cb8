package com.tencent.transfer.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Back button of the choose screen, shown when another app opened it: leaves the transfer.
 */
final class LeftClickListener implements View.OnClickListener {

    private final WeakReference<ChooseActivity> activityRef;

    LeftClickListener(ChooseActivity activity) {
        activityRef = new WeakReference<ChooseActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        ChooseActivity activity = activityRef.get();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
