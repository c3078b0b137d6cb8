// Stand-in for the secure-download SDK's "network settings" button listener of the shortcut
// screen's no-network dialog: opens the system's wireless settings.
package com.tencent.securedownload.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenNetworkSettingsListener implements DialogInterface.OnClickListener {

    private final ShortCutActivity activity;

    OpenNetworkSettingsListener(ShortCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
