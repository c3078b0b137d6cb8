/*
 * Maps an Android permission string to a tester that probes the permission by actually reading or
 * writing the data it guards. Each call builds a new tester, so calls share no state. The first
 * matching check wins, and any permission without a match gets the default tester.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester;

import android.Manifest;

import com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.DefaultTester;
import com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.calllog.ReadCallLogTester;
import com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.calllog.WriteCallLogTester;
import com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.contact.ReadAndWriteContactTester;
import com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.contact.ReadContactTester;
import com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.externalstorage.ReadExternalStorageTester;
import com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.externalstorage.WriteExternalStorageTester;
import com.tencent.belnonor.permission.permissionchecker.permissiontester.tester.phonestate.ReadPhoneStateTester;
import com.tencent.belnonor.permission.permissionchecker.permissiontester.tester.sms.ReadSMSTester;

/**
 * 通过 权限 获取用于测试 该权限 的 Tester
 */

public class TesterFactory {

    /**
     * Equality is checked from the Manifest constant's side, so a null permission never throws and
     * simply falls through to the default tester.
     */
    public static IPermissionTester getTester(String permission) {

        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return new ReadPhoneStateTester();
        }

        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return new ReadExternalStorageTester();
        }

        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return new WriteExternalStorageTester();
        }

        if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            return new ReadContactTester();
        }

        // Granting WRITE_CONTACTS is judged by the combined insert, read and delete cycle rather
        // than by a separate write-only probe.
        if (Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            return new ReadAndWriteContactTester();
        }

        if (Manifest.permission.READ_CALL_LOG.equals(permission)) {
            return new ReadCallLogTester();
        }

        if (Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            return new WriteCallLogTester();
        }

        if (Manifest.permission.READ_SMS.equals(permission)) {
            return new ReadSMSTester();
        }
        return new DefaultTester(); // 默认使用的方案为申请该权限就认为该权限有效
    }
}
