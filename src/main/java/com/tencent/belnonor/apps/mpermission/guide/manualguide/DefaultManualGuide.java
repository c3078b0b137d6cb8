/*
 * Fallback manual guide that tries to open a vendor permission editor for the running app, picked
 * by device brand, and otherwise opens the standard application details screen. Each vendor helper
 * returns true only when one of its launches did not throw, which ends guide; false moves on to
 * the generic screen. The callback is called only when that final generic launch throws, since a
 * successful launch reports back as an activity result with requestCode.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.DeviceBrandUtil;
import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

/**
 * 手动引导
 */

public class DefaultManualGuide extends ManualGuide {

    private static final String TAG = DefaultManualGuide.class.getSimpleName();

    //适配华为、小米、VIVO、OPPO
    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback callback) {
        // Brand comparison ignores case. An empty or null brand, an unlisted brand, or a vendor
        // helper returning false all fall through to guideToDefaultSetting.
        String brand = DeviceBrandUtil.getBrand();
        if (!TextUtils.isEmpty(brand)) {
            if (brand.equalsIgnoreCase("xiaomi")) {
                if (gotoMiuiPermissionManager(context, requestCode)) {
                    return;
                }
            } else if (brand.equalsIgnoreCase("huawei")) {
                if (gotoHUAWEIPermissionManager(context, requestCode)) {
                    return;
                }
            } else if (brand.equalsIgnoreCase("vivo")) {
                if (gotoVIVOPermissionManager(context, requestCode)) {
                    return;
                }
            } else if (brand.equalsIgnoreCase("oppo")) {
                if (gotoOPPOPermissionManager(context, requestCode)) {
                    return;
                }
            }
        }
        guideToDefaultSetting(context, requestCode, callback);
    }

    /**
     * 小米上权限管理路径
     */
    private static boolean gotoMiuiPermissionManager(Context context, int requestCode) {
        // Two editor activity names are tried in order under the same action and package extra. If
        // the first cannot be launched (or context is not an Activity), the second is tried, and
        // false is returned only after both throw.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            ((Activity)context).startActivityForResult(intent, requestCode);
            // Returning true right after the launch call means only a thrown exception counts as
            // failure; whether the user changes anything is not checked here.
            return true;
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                ((Activity)context).startActivityForResult(intent, requestCode);
                return true;
            } catch (Exception e2) {

            }
        }
        return false;
    }

    /**
     * vivo上权限管理路径
     */
    private static boolean gotoVIVOPermissionManager(Context context, int requestCode) {
        // Three targets are tried in order: the action in the permission manager package, an
        // explicit detail activity in the secure package, then another action in that package
        // using the extra_pkgname key instead of packagename. Each failure falls to the next.
        try {
            Intent intent = new Intent("permission.intent.action.softPermissionDetail");
            intent.setPackage("com.vivo.permissionmanager");
            intent.putExtra("packagename", context.getPackageName());
            ((Activity)context).startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
                intent.putExtra("packagename", context.getPackageName());
                ((Activity)context).startActivityForResult(intent, requestCode);
                return true;
            }catch (Exception e2) {
                try {
                    Intent intent = new Intent("secure.intent.action.softPermissionDetail");
                    intent.setPackage("com.iqoo.secure");
                    intent.putExtra("extra_pkgname", context.getPackageName());
                    ((Activity)context).startActivityForResult(intent, requestCode);
                    return true;
                }catch (Exception e3) {

                }
            }
        }
        return false;
    }

    /**
     * huawei上权限管理路径
     */
    private static boolean gotoHUAWEIPermissionManager(Context context, int requestCode) {
        // One explicit component is tried with the package name as an extra; any exception yields
        // false.
        try {
            Intent intent = new Intent();
            intent.putExtra("packageName", context.getPackageName());
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
            ((Activity)context).startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * OPPO上权限管理路径
     */
    private static boolean gotoOPPOPermissionManager(Context context, int requestCode) {
        // Same single-attempt pattern as the previous helper, with the exception mapped to false
        // inside the catch.
        try {
            Intent intent = new Intent();
            intent.putExtra("packageName", context.getPackageName());
            intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"));
            ((Activity)context).startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 去系统设置 - 应用信息界面
     */
    private static void guideToDefaultSetting(Context context, int requestCode, IManualGuideCallback callback) {
        // Opens the app details screen for the package from AppContextHolder, addressed by a
        // package URI built with Uri.fromParts. The exception message is logged before the
        // callback runs.
        try {
            Logger.d(TAG, "DefaultManualGuide : requestCode " + requestCode);
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", AppContextHolder.context.getPackageName(), null));
            ((Activity)context).startActivityForResult(intent, requestCode);
        }catch (Exception e){
            Logger.e(TAG,e.getMessage());
            if (callback != null) {
                callback.onCallback();
            }
        }
    }
}
