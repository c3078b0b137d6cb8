/*
 * Has no UI of its own. On a device DeviceCompat supports, it restores the default SMS app through
 * SmsPermissionHelper; otherwise it opens OtherDataSyncActivity with DATA_TYPE 4, FROM set to
 * MAINUI and no topbar. Either way it finishes at once.
 */
package com.tencent.belnonor.ui;

import app.ui.util.DeviceCompat;
import app.ui.util.SmsPermissionHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ComposeSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceCompat.isDeviceSupported(this)) {
            new SmsPermissionHelper(this).restoreDefaultSmsApp();
        } else {
            Intent intent = new Intent(this, OtherDataSyncActivity.class);
            intent.putExtra("DATA_TYPE", 4);
            intent.putExtra("FROM", "MAINUI");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ISTOPBAR", false);
            startActivity(intent);
        }
        finish();
    }

}
