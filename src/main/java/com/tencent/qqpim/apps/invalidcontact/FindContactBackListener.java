package com.tencent.qqpim.apps.invalidcontact;

import android.view.View;

/**
 * The top bar's back button.
 */
class FindContactBackListener implements View.OnClickListener {

    private final FindContactActivity activity;

    FindContactBackListener(FindContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
