/*
 * TesterFactory returns one implementation per permission string, and its test() result is the
 * verdict.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester;

/**
 * 权限测试类， 测试某一权限是否可用
 */

public interface IPermissionTester {

    boolean test();

}
