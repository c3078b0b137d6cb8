/*
 * Opens the system wireless settings screen; if that fails, shows a simple failure alert whose OK
 * button only closes it.
 */
package com.tencent.qqpim.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpim.R;

/**
 * 打开无线设置界面
 */
public class WirelessSettingsUtil {

    /**
     * 打开无线设置界面，不支持时弹出提示
     */
    public static void openWirelessSettings(Context context) {

        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception from startActivity leads here, not only a missing settings screen.
            AlertDialog.Builder failBuilder = new AlertDialog.Builder(context);
            failBuilder.setTitle(context.getString(R.string.str_fail));
            failBuilder.setMessage(context.getString(R.string.str_operation_cannot_support));
            failBuilder.setPositiveButton(R.string.str_OK, null);
            failBuilder.create().show();
        }
    }

}
