package com.tencent.transfer.ui;

import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * The package file of an app is gone: the user hears it and its row leaves the list.
 */
final class FileMissingRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final int position;

    FileMissingRunnable(InstallSoftActivity activity, int position) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.position = position;
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtil.showToastByResId(R.string.recommendFileMissing, Toast.LENGTH_SHORT);
        activity.adapter.removeItem(position);
        activity.updateTopBarButton();
    }
}
