/*
 * Reports whether the default SMS app can be changed: false below KitKat, otherwise the answer of
 * SmsPermissionKitKat's probe.
 */
package com.tencent.belnonor.ui.util;

import android.content.Context;
import android.os.Build;

import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 短信相关权限使用的Helper
 */
public class SmsPermissionHelper {

    /**
     * 判断该设备是否支持命令修改默认短信应用的操作
     */
    public static boolean isChangeDefaultSupported(Context context) {

        boolean support = false;
        // Telephony.Sms, used by SmsPermissionKitKat, exists only from KitKat on.
        if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            support = new SmsPermissionKitKat(context).isChangeDefaultSupported();
        }

        return support;
    }
}
