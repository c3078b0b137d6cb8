package com.tencent.transfer.ui;

import android.view.View;

import com.tencent.belnonor.R;

/**
 * The buttons of the first-run guide's name page: next keeps the name, clear empties the field.
 */
final class GuideButtonClickListener implements View.OnClickListener {

    private final FirstGuideActivity activity;

    GuideButtonClickListener(FirstGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guide_next_button) {
            activity.confirmName();
        } else if (id == R.id.guide_clear_button) {
            activity.nameEdit.setText("");
        }
    }
}
