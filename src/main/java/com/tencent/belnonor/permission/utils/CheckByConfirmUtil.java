/*
 * Decides whether a permission must be checked again by asking the user. Only the contacts,
 * call-log and READ_SMS permissions qualify. The device must also report oppo, xiaomi or vivo as
 * its manufacturer, compared ignoring case, and run API level 25 (N_MR1) or lower.
 */
package com.tencent.belnonor.permission.utils;

import android.Manifest;
import android.os.Build;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.Arrays;
import java.util.List;

public class CheckByConfirmUtil {
    private static final String TAG = "CheckByConfirmUtil";
    private static String MANUFACTURER_OPPO = "oppo";
    private static String MANUFACTURER_XIAOMI = "xiaomi";
    private static String MANUFACTURER_VIVO = "vivo";
    public static boolean shouldCheckByUserConfirmMachine(String permission) {
        // The list is rebuilt on every call; any permission not in it returns false at once,
        // whatever the device.
        List<String> needSecondcheckPermissionList = Arrays.asList(Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS
                ,Manifest.permission.READ_CALL_LOG,Manifest.permission.WRITE_CALL_LOG,Manifest.permission.READ_SMS);
        if(!needSecondcheckPermissionList.contains(permission)){
            Logger.i(TAG,permission + " not target permission : false ");
            return false;
        }


        boolean targetMachine = ((PlatformInfo.getManufacturer().equalsIgnoreCase(MANUFACTURER_OPPO))||(PlatformInfo.getManufacturer().equalsIgnoreCase(MANUFACTURER_XIAOMI)||(PlatformInfo.getManufacturer().equalsIgnoreCase(MANUFACTURER_VIVO))));
        // Both conditions must hold, so a matching manufacturer on API 26 or above still gives
        // false.
        targetMachine = targetMachine && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
        return targetMachine;
    }


}
