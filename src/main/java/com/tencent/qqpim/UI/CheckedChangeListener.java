package com.tencent.qqpim.UI;

import android.view.View;
import android.widget.CompoundButton;

import com.tencent.qqpim.sdk.interfaces.PrefKey;

import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

/**
 * The reminder switch: stores it, and shows the check intervals (with the stored one checked) only
 * while it is on.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final DataNotificationSetActivity activity;

    CheckedChangeListener(DataNotificationSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore prefs = SharedPrefsSettings.getInstance();
        prefs.putBoolean(PrefKey.DATA_CHANGE_CHECK_SWITCH, isChecked);
        activity.detailLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked && activity.frequencyAdapter != null) {
            activity.frequencyAdapter.setSelectedInterval(prefs.getLong(PrefKey.DATA_CHANGE_CHECK_INTERVAL, 0L));
        }
    }
}
