package com.tencent.qqpim.apps.invalidcontact;

import android.view.View;

/**
 * The main screen's button: on to finding the lost friends.
 */
class InvalidContactDetectClickListener implements View.OnClickListener {

    private final InvalidContactActivity activity;

    InvalidContactDetectClickListener(InvalidContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openFindContact();
    }
}
