package com.tencent.qqpim.apps.invalidcontact;

import android.view.View;

/**
 * The top bar's back button.
 */
class DetectBackListener implements View.OnClickListener {

    private final InvalidContactDetectActivity activity;

    DetectBackListener(InvalidContactDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
