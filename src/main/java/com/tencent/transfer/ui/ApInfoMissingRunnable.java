package com.tencent.transfer.ui;

import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * The scanned code names no sender hotspot: the user is told, and scanning goes on.
 */
final class ApInfoMissingRunnable implements Runnable {

    private final WeakReference<CodeCaptureActivity> activityRef;

    ApInfoMissingRunnable(CodeCaptureActivity activity) {
        activityRef = new WeakReference<CodeCaptureActivity>(activity);
    }

    @Override
    public void run() {
        CodeCaptureActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ToastUtil.showToast(activity.getString(R.string.invalid_code_message), Toast.LENGTH_SHORT);
        activity.dismissProgress();
    }
}
