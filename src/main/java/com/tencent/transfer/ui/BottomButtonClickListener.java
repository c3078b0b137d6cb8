package com.tencent.transfer.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The software list's bottom button: the picked apps go back to the pack screen.
 */
final class BottomButtonClickListener implements View.OnClickListener {

    private final WeakReference<SoftListActivity> activityRef;

    BottomButtonClickListener(SoftListActivity activity) {
        activityRef = new WeakReference<SoftListActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        SoftListActivity activity = activityRef.get();
        if (activity != null) {
            activity.goToPackActivity();
        }
    }
}
