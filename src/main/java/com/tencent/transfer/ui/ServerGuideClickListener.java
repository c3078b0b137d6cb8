package com.tencent.transfer.ui;

import android.app.Activity;
import android.view.View;

/**
 * The confirm button of a guide screen: the guide has been read, so the screen closes.
 */
class ServerGuideClickListener implements View.OnClickListener {

    private final Activity activity;

    ServerGuideClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
