package com.tencent.transfer.ui;

import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * The installs are over (or waiting): the list shows the states, and with showDialog the user hears that the queue is done.
 */
final class FinishStateRunnable implements Runnable {

    private final WeakReference<InstallSoftActivity> activityRef;
    private final boolean showDialog;

    FinishStateRunnable(InstallSoftActivity activity, boolean showDialog) {
        activityRef = new WeakReference<InstallSoftActivity>(activity);
        this.showDialog = showDialog;
    }

    @Override
    public void run() {
        InstallSoftActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InstallSoftActivity.dismissProgressDialog(activity);
        activity.installing = false;
        activity.adapter.notifyDataSetChanged();
        activity.updateTopBarButton();
        if (showDialog) {
            ToastUtil.showToastByResId(R.string.installSoftFinished, Toast.LENGTH_SHORT);
        }
    }
}
