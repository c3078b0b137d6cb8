package com.tencent.transfer.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The name field of the first-run guide: its clear button shows only while there is text.
 */
final class NameTextWatcher implements TextWatcher {

    private final FirstGuideActivity activity;

    NameTextWatcher(FirstGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        View clear = activity.findViewById(com.tencent.belnonor.R.id.guide_clear_button);
        if (clear != null) {
            clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
