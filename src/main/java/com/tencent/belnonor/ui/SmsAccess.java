package com.tencent.belnonor.ui;

import android.Manifest;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

/**
 * Whether the app may read the SMS store. The restore page asks for it before it starts and shows
 * the "open SMS access" tip when it is closed.
 */
public class SmsAccess {

    public static boolean isOpen() {
        return PermissionChecker.checkPermission(Manifest.permission.READ_SMS);
    }
}
