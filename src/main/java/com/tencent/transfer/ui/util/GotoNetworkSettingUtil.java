/*
 * Starts the platform's wireless settings activity through an intent, and on failure shows an
 * alert whose title, message and button text are resolved by resource name.
 */
package com.tencent.transfer.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.transfer.tool.ResourceIdUtils;

//打开无线和网络设置,失败时弹框提示
public class GotoNetworkSettingUtil
{
    public static void viewWebConfig(Context context)
    {
        try
        {
            // If no activity handles ACTION_WIRELESS_SETTINGS, or the context cannot start one,
            // startActivity throws and the catch shows the alert.
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e)
        {
            // Building and showing the alert happen outside any try, so a failure here reaches the
            // caller. The OK button has no listener, so tapping it just dismisses the alert.
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(ResourceIdUtils.getStringResIDByName(context, "transfer_str_fail")))
                    .setMessage(context.getString(ResourceIdUtils.getStringResIDByName(context, "transfer_str_operation_cannot_support")))
                    .setPositiveButton(ResourceIdUtils.getStringResIDByName(context, "transfer_str_OK"), null)
                    .create()
                    .show();
        }
    }
}
