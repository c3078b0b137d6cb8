package com.tencent.qqpim.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a language checks it and saves the choice.
 */
class LanguageItemClickListener implements AdapterView.OnItemClickListener {

    private final LanguageSettingActivity activity;

    LanguageItemClickListener(LanguageSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.adapter.setChecked(position);
        activity.adapter.notifyDataSetChanged();
        activity.saveLanguageSelection();
    }
}
