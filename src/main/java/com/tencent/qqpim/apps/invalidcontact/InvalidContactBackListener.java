package com.tencent.qqpim.apps.invalidcontact;

import android.view.View;

/**
 * The top bar's back button.
 */
class InvalidContactBackListener implements View.OnClickListener {

    private final InvalidContactActivity activity;

    InvalidContactBackListener(InvalidContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
