/*
 * Opens PermissionSharpGuideActivity for a result, passing a title and a settings action as
 * extras. The pair chosen depends on whether a vendor security package is installed and exposes a
 * particular activity; otherwise a generic permission-setting action is sent. Any exception while
 * building or starting the intent is printed and swallowed, so no activity is started and no
 * result arrives.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.AppContext;

/**
 * 魅族自启动权限跳转
 */
public class AutoStartupMeizuController {


    public static void handleJumpToAutoStartup(Activity context, int requestCode) {
        try {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The class is set on the application context, while startActivityForResult runs on
            // the passed activity so that the result returns to it.
            intent.setClass(AppContext.context, PermissionSharpGuideActivity.class);

            if (isInstall("com.meizu.safe") && isExistActivity("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")) {
                bundle.putString("title", "请允许同步助手后台运行");
                bundle.putString("action", "com.meizu.safe.security.background_manager_settings");
            } else {
                bundle.putString("title", "请到【自启动管理】页打开同步助手权限开关");
                bundle.putString("action", "com.meizu.safe.PERMISSION_SETTING");
            }
            intent.putExtras(bundle);
            context.startActivityForResult(intent,requestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInstall(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws for an absent package; the exception is caught, the value
            // stays null and the method returns false.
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
