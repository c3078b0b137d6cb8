package com.tencent.qqpim.apps.invalidcontact;

import android.view.View;

import com.tencent.qqpim.R;

/**
 * The two rows: "why" explains, the WeChat row shares the contact's details.
 */
class FindContactClickListener implements View.OnClickListener {

    private final FindContactActivity activity;

    FindContactClickListener(FindContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.find_contact_why) {
            activity.showWhyDialog();
        } else if (v.getId() == R.id.find_contact_wx) {
            activity.shareContactInfo();
        }
    }
}
