/*
 * Decides permissions by running a tester for each one, taken from TesterFactory, instead of
 * asking a system service, and returns false at the first tester that fails. A null or empty list
 * is treated as granted, and so is a null or empty permission string inside it.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.checker;

import android.content.Context;

import com.tencent.qqpim.apps.mpermission.permissionchecker.IPermissionChecker;
import com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.TesterFactory;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TestPermissionChecker implements IPermissionChecker {

    private static final String TAG = "TestPermissionChecker";

    public TestPermissionChecker() {
        Logger.i(TAG, "TestPermissionChecker");
    }

    @Override
    public boolean hasPermission(Context context, String... strArr) {
        return hasPermission(context, Arrays.asList(strArr));
    }

    @Override
    public boolean hasPermission(Context context, List<String> list) {
        if (list == null || list.size() == 0) {
            return true;
        }

        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            // This if has no braces and guards only the nested if/else, so an empty entry skips
            // straight to the next one.
            if (!StringUtils.isEmpty(permission))
                if (!TesterFactory.getTester(permission).test()) {
                    Logger.i(TAG, "CHECK FALSE :" + permission);
                    return false;
                } else {
                    Logger.i(TAG, "CHECK TRUE :" + permission);
                }
        }
        return true;
    }
}
