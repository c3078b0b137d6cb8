package com.tencent.qqpim.apps.invalidcontact;

import android.content.Intent;
import android.view.View;

/**
 * Opens the list of lost contacts.
 */
class TestListClickListener implements View.OnClickListener {

    private final InvalidContactDetectActivity activity;

    TestListClickListener(InvalidContactDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, InvalidContactActivity.class));
    }
}
