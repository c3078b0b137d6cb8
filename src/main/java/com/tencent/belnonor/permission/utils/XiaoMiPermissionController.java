/*
 * Checks and opens the auto-start setting for this app through the device's security center app.
 * hasAutoStartupPermission reads the auto-start app op by reflection. The two handleOpen methods
 * first open the auto-start management screen by explicit component. If that throws, they fall
 * back to the security center's launch intent, and each path shows a guide toast with its own raw
 * resource. One pair takes an Activity and a request code so the result comes back to it; the
 * other starts from the application context in a new task.
 */
package com.tencent.belnonor.permission.utils;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.util.AppInfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.belnonor.permission.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Xiaomi Permission controller
 *
 */
@TargetApi(19)
public class XiaoMiPermissionController {

    /**
     * Below API 19 this returns true without checking. Otherwise the OP_AUTO_START constant and
     * the three-argument checkOpNoThrow are looked up by reflection on AppOpsManager. Any failure
     * along the way, such as an absent field, yields false instead of an exception.
     */
    public static boolean hasAutoStartupPermission() {
        try {
            if (AppInfo.getSdkVersion() < 19) {
                return true;
            }
            AppOpsManager ops = (AppOpsManager) AppContext.context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = AppContext.context.getApplicationInfo();
            String pkgName = AppContext.context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});

            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_AUTO_START");

            // The field is static, so the object passed to get is ignored. The int it holds is the
            // op code checked against this app's uid and package name.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as granted; every other mode returns false.
            return ((Integer) checkOpNoThrowMethod.invoke(ops, value, uid, pkgName) == AppOpsManager.MODE_ALLOWED);
        } catch (Throwable e){
            return false;
        }
    }

    /**
     * Reports the count first, then tries the direct screen. startActivityForResult throws
     * ActivityNotFoundException when the explicit component is missing, which sends control to the
     * catch branch. Either screen's result returns to activity with requestCode.
     */
    public static void handleOpenAutoStartupPermissionForResultCode(Activity activity, int requestCode) {
        SoftUseUploadController.reportCount(32714, false);

        try {
            jumpToAutoStartupActivity(activity, requestCode);
            Bundle bundle = new Bundle();
            // The toast bundle carries a raw resource id under RAW_ID and a title under TITLE.
            // This path uses the one-step resource, and the fallback uses the three-step one.
            bundle.putInt("RAW_ID", R.raw.mi_one_step);
            bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
            ToastController.make(AppContext.context, bundle).show();
        } catch (Throwable e0) {
            try {
                jumpToLauncherActivity(activity, requestCode);
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.mi_three_step);
                bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, bundle).show();
            } catch (Throwable e){
                // Failures in the fallback, including the toast, are only printed, so the method
                // never throws.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the Activity overload, but started from the application context, so no result
     * is delivered. jumpToLauncherActivity() catches its own exceptions and skips a null intent,
     * so this inner catch is reached only if the toast step throws.
     */
    public static void handleOpenAutoStartupPermission() {
        SoftUseUploadController.reportCount(32714, false);

        try {
            jumpToAutoStartupActivity();
            Bundle bundle = new Bundle();
            bundle.putInt("RAW_ID", R.raw.mi_one_step);
            bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
            ToastController.make(AppContext.context, bundle).show();
        } catch (Throwable e0) {
            try {
                jumpToLauncherActivity();
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.mi_three_step);
                bundle.putString("TITLE", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                ToastController.make(AppContext.context, bundle).show();
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    private static void jumpToLauncherActivity(Activity activity, int requestCode) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.miui.securitycenter");
        activity.startActivityForResult(intent, requestCode);
    }

    private static void jumpToLauncherActivity() {
        try {
            Intent intent = AppContext.context.getPackageManager().getLaunchIntentForPackage("com.miui.securitycenter");
            if (null != intent) {
                // FLAG_ACTIVITY_NEW_TASK is required when starting from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void jumpToAutoStartupActivity(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // An explicit component targets the auto-start screen directly. If it is not present, the
        // start throws, and the caller uses that to choose the fallback.
        ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        intent.setComponent(componentName);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void jumpToAutoStartupActivity() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }
}
