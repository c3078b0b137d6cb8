/*
 * Checks whether this app's AdminReceiver is an active device administrator and, when it is, sends
 * a usage count report. It also offers a vendor check built from the manufacturer string and
 * SystemFeatures.
 */
package com.tencent.belnonor.sdk.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tencent.belnonor.receiver.AdminReceiver;

import app.report2.SoftUseUploadController;

import feature.flag.SystemFeatures;

public class DeviceAdminUtil {
    /**
     * @return
     */
    public static boolean isNotSpecialVendor() {
        // A null manufacturer gives false before toUpperCase could throw.
        if (Build.MANUFACTURER == null) {
            return false;
        }
        return !Build.MANUFACTURER.toUpperCase().contains("") && !SystemFeatures.isSupported();
    }

    public static void reportAdminActive(Context context) {
        // Count event 31727 is sent only while the admin is active; otherwise nothing is reported.
        if (isAdminActive2(context)) {
            SoftUseUploadController.reportCount(31727, false);
        }
    }

    public static boolean isAdminActive2(Context ctx) {
        Context c = ctx.getApplicationContext();
        ComponentName cn = new ComponentName(c, AdminReceiver.class);
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return mDevicePolicyManager.isAdminActive(cn);
    }
}
