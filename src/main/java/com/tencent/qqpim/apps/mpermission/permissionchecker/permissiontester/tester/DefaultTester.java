/*
 * Fallback permission tester whose test always reports the permission as granted, without checking
 * anything.
 */
package com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.tester;

import com.tencent.qqpim.apps.mpermission.permissionchecker.permissiontester.IPermissionTester;

/**
 * 默认检测，全部设置为有权限
 */
public class DefaultTester implements IPermissionTester {

    @Override
    public boolean test() {
        return true;
    }
}
