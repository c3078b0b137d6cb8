/*
 * Fallback tester for permissions without a dedicated probe; test() reports success without
 * touching any data.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.IPermissionTester;

/**
 * 默认 Tester
 */

public class DefaultTester implements IPermissionTester {

    @Override
    public boolean test() {
        return true;
    }
}
