package com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.tester.contact;

import com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.IPermissionTester;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

import contactpermission.ContactPermissionChecker;

public class ReadContactTester implements IPermissionTester {
    private final static String TAG = ReadContactTester.class.getSimpleName();

    @Override
    public boolean test() {
        Logger.i(TAG, "test");
        try {
            int nContact = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContextHolder.context);
            // A positive count proves read access. Zero may mean an empty address book or blocked
            // access, so that case falls back to the insert and delete check.
            if (nContact > 0) {
                Logger.i(TAG, "judge by read num, result true");
                return true;
            } else {
                boolean result = ContactPermissionChecker.check(false);
                Logger.i(TAG, "judge by insert and delete , result " + Boolean.toString(result));
                return result;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return false;
    }
}
