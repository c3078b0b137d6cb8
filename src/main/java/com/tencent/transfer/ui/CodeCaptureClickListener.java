package com.tencent.transfer.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * Buttons of the scan screen: back leaves the pairing, the action button opens the questions and
 * answers on pairing.
 */
final class CodeCaptureClickListener implements View.OnClickListener {

    private final WeakReference<CodeCaptureActivity> activityRef;

    CodeCaptureClickListener(CodeCaptureActivity activity) {
        activityRef = new WeakReference<CodeCaptureActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        CodeCaptureActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (v.getId() == R.id.capture_action_button) {
            activity.startActivity(new Intent(activity, QAActivity.class));
        } else {
            activity.exitReceiver();
            activity.finish();
        }
    }
}
