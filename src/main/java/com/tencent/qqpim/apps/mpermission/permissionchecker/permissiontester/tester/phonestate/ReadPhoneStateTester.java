package com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.tester.phonestate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

public class ReadPhoneStateTester implements IPermissionTester {

    private static final String TAG = ReadPhoneStateTester.class.getSimpleName();

    @Override
    public boolean test() {
        Logger.i(TAG, "test");

        try {
            // Devices with this display build are reported granted without any test.
            if (Build.DISPLAY.equals("A37t_11_A.01_160316")) {
                return true;
            }
            // Without telephony there is nothing to read, so the permission is treated as granted.
            if (!AppContextHolder.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                return true;
            } else {
                TelephonyManager mTelephonyMgr = (TelephonyManager) AppContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE);
                // Granted when there is no radio or when either identifier comes back non-empty.
                // Empty identifiers on a phone device count as denied.
                if (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE || !TextUtils.isEmpty(mTelephonyMgr.getDeviceId()) || !TextUtils.isEmpty(mTelephonyMgr.getSubscriberId())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            Logger.e(TAG, e.getMessage());
            return false;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            return false;
        }
        return false;
    }
}
