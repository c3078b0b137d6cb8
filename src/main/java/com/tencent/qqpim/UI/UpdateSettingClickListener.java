package com.tencent.qqpim.UI;

import android.view.View;

/**
 * The upgrade screen's top-bar "skip" button: leaves the screen without upgrading.
 */
final class UpdateSettingClickListener implements View.OnClickListener {

    private final UpdateProtocolActivity activity;

    UpdateSettingClickListener(UpdateProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
