package com.tencent.qqpim.UI;

import android.app.Activity;
import android.view.View;

/**
 * The tips screen's one button: the user goes on to the first sync; the screen returns
 * RESULT_OK to the one that opened it.
 */
class TipsClickListener implements View.OnClickListener {

    private final SyncinitTipsActivity activity;

    TipsClickListener(SyncinitTipsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
