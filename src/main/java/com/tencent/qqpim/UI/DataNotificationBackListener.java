package com.tencent.qqpim.UI;

import android.app.Activity;
import android.view.View;

/**
 * The top bar's back button: closes the page.
 */
final class DataNotificationBackListener implements View.OnClickListener {

    private final Activity activity;

    DataNotificationBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
