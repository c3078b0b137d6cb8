/*
 * Reports SMS access: below KitKat it always returns false, and from KitKat on it delegates to
 * SMSPermissionForKitKat.hasSMSPermission, which is true when the default SMS package can be read
 * without an error.
 */
package com.tencent.transfer.tool;

import android.content.Context;
import android.os.Build;

import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 短信权限工具类
 *
 */
public class SMSPermissionUtil {

    /**
     * 是否有短信权限
     *
     * @return true:短信读权限<br/>
     *          false:没有短信权限
     */
    public static boolean hasSMSPermission(Context context) {
        boolean hasPermission = false;
        if (PlatformInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            SMSPermissionForKitKat smsPermission = new SMSPermissionForKitKat(context);
            return smsPermission.hasSMSPermission();
        } else {
            return hasPermission;
        }
    }

}
