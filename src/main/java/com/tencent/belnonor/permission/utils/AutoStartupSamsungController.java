/*
 * Fills extras for PermissionSharpGuideActivity according to the SDK level and launches it for a
 * result. From SDK 24 on, if a vendor device-care package and its dashboard activity exist, the
 * extras name that package and class, with a title that differs between 24–25 and 26+. Otherwise
 * only a dashboard action is passed, with no title. On SDK 21–23 a title and that action are
 * always sent, and below 21 the bundle stays empty. Exceptions are printed and swallowed.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;

public class AutoStartupSamsungController {
    public static void handleJumpToAutoStartup(Activity context, int requestCode) {
        try {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(AppContext.context, PermissionSharpGuideActivity.class);
            // With a negative request code Android returns no result, as with startActivity; the
            // flag starts the guide in a new task.
            if (requestCode < 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Branches run from the highest SDK down, so each version matches at most one.
            if (PlatformInfo.getSdkVersion() >= 26) {
                if (isInstall("com.samsung.android.sm_cn") && isExistActivity("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity")) {
                    bundle.putString("title", "请到【自动运行应用程序】页面打开同步助手开关");
                    bundle.putString("package", "com.samsung.android.sm_cn");
                    bundle.putString("classname", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                } else {
                    bundle.putString("action", "com.samsung.android.sm.ACTION_DASHBOARD");
                }
            } else if (PlatformInfo.getSdkVersion() >= 24) {
                if (isInstall("com.samsung.android.sm_cn") && isExistActivity("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity")) {
                    bundle.putString("title", "请到【应用程序管理】-【管理自动运行】页面打开同步助手开关");
                    bundle.putString("package", "com.samsung.android.sm_cn");
                    bundle.putString("classname", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                } else {
                    bundle.putString("action", "com.samsung.android.sm.ACTION_DASHBOARD");
                }
            } else if (PlatformInfo.getSdkVersion() >= 21) {
                bundle.putString("title", "请到【内存】-【自启动应用程序】页面打开同步助手开关");
                bundle.putString("action", "com.samsung.android.sm.ACTION_DASHBOARD");
            }
            // Below SDK 21 no extras were added, yet the empty bundle is still attached and the
            // activity still starts.
            intent.putExtras(bundle);
            context.startActivityForResult(intent,requestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInstall(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // An absent package throws here; the exception is caught and the method then returns
            // false.
            packageInfo = AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }

    private static boolean isExistActivity(String pacName, String actName) {
        Intent intent = new Intent();
        intent.setClassName(pacName, actName);
        // Checks only that the component resolves, not that it can actually be launched.
        return AppContext.context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
