/*
 * Probes the phone-state permission by trying to read the device identifiers. The check passes
 * when either IMEI or IMSI comes back non-empty. Any exception, including a SecurityException,
 * counts as not granted.
 */
package com.tencent.belnonor.permission.permissionchecker.permissiontester.tester.phonestate;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 通过读取 IMEI / IMSI 检测是否拥有读取手机状态的权限
 *
 */
public class ReadPhoneStateTester implements IPermissionTester {

    private static final String TAG = ReadPhoneStateTester.class.getSimpleName();

    @Override
    public boolean test() { //android.permission.READ_PHONE_STATE
        FileLog.logInfo(TAG, "test");
        try {
            // For the one build whose display string matches exactly, no identifiers are read and
            // the permission is reported as granted.
            if (Build.DISPLAY.equals("A37t_11_A.01_160316")) { // 该机型直接视为已授权
                return true;
            }
            String imei = PlatformInfo.getImei();
            String imsi = PlatformInfo.getImsi();
            // Only both values empty counts as denied; for example, an empty IMEI with a present
            // IMSI returns true.
            if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imsi)) {
                return false;
            } else {
                return true;
            }

        } catch (SecurityException e) {
            FileLog.logError(TAG, e.getMessage());
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        return false;
    }
}
