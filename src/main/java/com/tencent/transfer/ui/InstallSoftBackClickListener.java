package com.tencent.transfer.ui;

import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The app list's back button: leaves, asking first while an install runs.
 */
final class InstallSoftBackClickListener implements View.OnClickListener {

    private final WeakReference<InstallSoftActivity> activityRef;

    InstallSoftBackClickListener(InstallSoftActivity activity) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);

    }

    @Override
    public void onClick(View v) {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
