/*
 * Static entry points for the permission guide flow. The launch overloads hand a request to the
 * PermissionGuideController singleton, with the shorter overload passing a satisfy type of 0.
 * hasPermission maps a permission type id to the matching runtime, app-ops or helper check, logs
 * the outcome and returns it.
 */
package com.tencent.belnonor.apps.permissionguidance.controller;

import android.Manifest;
import android.content.Context;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.sdk.utils.PermissionUtil2;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.autorun.AutoRunHelper;
import app.permission2.AppOpsChecker;

public class PermissionGuideLauncher {
    public static final String TAG = "c";
    private PermissionGuideLauncher() {
    }

    public static void launch(Context context, int guidePageType, PermissionResultCallback resultCallback) {
        // Callers without a satisfy type get 0.
        launch(context, guidePageType, 0, resultCallback);
    }


    public static void launch(Context context, int guidePageType, int satisfyType, PermissionResultCallback resultCallback) {
        PermissionGuideController.getInstance()
                .requestPermissionGuide(
                        context, guidePageType, satisfyType, resultCallback);
    }

    /**
     * @param permissionType the permission type to check
     * @return permission status
     */
    public static boolean hasPermission(int permissionType) {
        // Starting at true means any type without a case, such as an unknown id, reports as
        // granted.
        boolean allowed = true;
        switch (permissionType) {
            case 6:
                allowed = AutoRunHelper.isAutoRunAllowed();
                break;
            case 9:
                // Type 9 counts as allowed when no process-protect guide needs to be shown, hence
                // the negation.
                allowed = !ProcessProtectUtil.shouldProtectGuide();
                break;
            case 7:
                allowed = PermissionUtil2.checkSoftUsagePermission();
                break;
            case 11:
            {
                FileLog.logInfo(TAG, "wtf IPermissionType.PERMISSION_CONTACT");
                // Type 11 is the contacts permission, checked through READ_CONTACTS.
                allowed = PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS);
                break;
            }
            case 3:
                allowed = PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
                break;
            case 8:
                // The camera check goes through app ops using the application context rather than
                // a runtime permission check.
                allowed = AppOpsChecker.isCameraAllowed(AppContext.context);
                break;
            case 12:
                allowed = PermissionChecker.checkPermission(Manifest.permission.CALL_PHONE);
                break;
            case 10:
                allowed = PermissionChecker.checkPermission("CAN_DRAW_OVERLAY");
                break;
            default:

                break;
        }
        // Every call is logged with its type and result, including unknown types that default to
        // true.
        FileLog.logInfo(TAG, "hasPermission?" +
                "type=" + permissionType + " granted?" + allowed);
        return allowed;
    }
}
