package com.tencent.qqpim.ui;

import android.view.View;

/**
 * The top bar's back button: back to the settings' main page.
 */
class LanguageSettingBackListener implements View.OnClickListener {

    private final LanguageSettingActivity activity;

    LanguageSettingBackListener(LanguageSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.backToMain();
    }
}
