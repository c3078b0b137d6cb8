package com.tencent.belnonor.apps.recommend;

import android.app.Activity;
import android.view.View;

/**
 * The top bar's back arrow: closes the page.
 */
final class TopbarBackClickListener implements View.OnClickListener {

    private final Activity activity;

    TopbarBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
