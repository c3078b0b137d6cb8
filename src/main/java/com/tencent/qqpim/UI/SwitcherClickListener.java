package com.tencent.qqpim.UI;

import android.view.View;

/**
 * A tap on the reminder row flips the switch (its change listener does the rest).
 */
final class SwitcherClickListener implements View.OnClickListener {

    private final DataNotificationSetActivity activity;

    SwitcherClickListener(DataNotificationSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchToggle.toggle();
    }
}
