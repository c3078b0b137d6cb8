package com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.tester.contact;

import com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.wscl.wslib.platform.Logger;

import contactpermission.ContactPermissionChecker;

/**
 * Delegates to ContactPermissionChecker.check(false). Any exception it throws is reported as
 * denied.
 */
public class ReadAndWriteContactTester implements IPermissionTester {
    private static final String TAG = ReadAndWriteContactTester.class.getSimpleName();

    @Override
    public boolean test() {
        Logger.i(TAG, "test");
        try {
            boolean result = ContactPermissionChecker.check(false);
            Logger.i(TAG, "check by insert and delete, result : " + Boolean.toString(result));
            return result;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return false;
    }
}
