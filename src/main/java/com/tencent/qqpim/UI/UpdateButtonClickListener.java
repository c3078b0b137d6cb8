package com.tencent.qqpim.UI;

import android.view.View;

/**
 * The upgrade screen's button: its action follows the screen's state (1 start or retry, 4 and 5
 * close).
 */
final class UpdateButtonClickListener implements View.OnClickListener {

    private final UpdateProtocolActivity activity;

    UpdateButtonClickListener(UpdateProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleButtonClick(activity.state);
    }
}
