/*
 * Opens a manufacturer-specific permission editor and otherwise falls back to the standard
 * application details screen. Each vendor helper tries one or more known activity targets in order
 * and returns true as soon as a start does not throw. A false result sends control on to the
 * generic screen. Only the generic screen reports failure to the callback; successful launches
 * deliver their result to the Activity under requestCode.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 默认引导.
 */
public class DefaultManualGuide extends ManualGuide {
    private static final String TAG = DefaultManualGuide.class.getSimpleName();

    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback manualGuideCallback) {
        // The brand is compared case-insensitively, so "Xiaomi" and "XIAOMI" both match. A null or
        // empty brand, or any brand not listed, goes straight to the default screen.
        String brand = PlatformInfo.getManufacturer();
        if (!TextUtils.isEmpty(brand)) {
            if (brand.equalsIgnoreCase("xiaomi")) {
                if (gotoMiuiPermissionManager(context, requestCode)) {
                    return;
                }
            }else if (brand.equalsIgnoreCase("huawei")) {
                if (gotoHUAWEIPermissionManager(context, requestCode)) {
                    return;
                }
            }else if (brand.equalsIgnoreCase("vivo")) {
                if (gotoVIVOPermissionManager(context, requestCode)) {
                    return;
                }
            }else if (brand.equalsIgnoreCase("oppo")) {
                if (gotoOPPOPermissionManager(context, requestCode)) {
                    return;
                }
            }

        }
        // Reached when the brand is unknown or when its vendor helper returned false.
        guideToDefaultSetting(context, requestCode, manualGuideCallback);
    }

    /**
     * Tries one editor activity first, then a second activity name in the same package if the
     * first start throws. It returns false only when both throw. The package-name extra tells the
     * editor which app to show.
     */
    private static boolean gotoMiuiPermissionManager(Context context, int requestCode) {
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", context.getPackageName());
            ((Activity) context).startActivityForResult(localIntent, requestCode);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", context.getPackageName());
                ((Activity) context).startActivityForResult(localIntent, requestCode);
            } catch (Exception e1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries three targets in order: an action bound to one package, then an explicit activity,
     * then another action in a second package. Each later attempt runs only if the earlier start
     * threw. The third attempt uses a different extra key for the package name than the first two.
     */
    private static boolean gotoVIVOPermissionManager(Context context, int requestCode) {
        try {
            Intent localIntent = new Intent("permission.intent.action.softPermissionDetail");
            localIntent.setPackage("com.vivo.permissionmanager");
            localIntent.putExtra("packagename", context.getPackageName());
            ((Activity) context).startActivityForResult(localIntent, requestCode);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent();
                localIntent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
                localIntent.putExtra("packagename", context.getPackageName());
                ((Activity) context).startActivityForResult(localIntent, requestCode);
            } catch (Exception e1) {
                try {
                    Intent localIntent = new Intent("secure.intent.action.softPermissionDetail");
                    localIntent.setPackage("com.iqoo.secure");
                    localIntent.putExtra("extra_pkgname", context.getPackageName());
                    ((Activity) context).startActivityForResult(localIntent, requestCode);
                } catch (Exception e2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts one fixed component. It returns true if startActivityForResult returns normally, and
     * false on any exception, such as ActivityNotFoundException or a context that is not an
     * Activity.
     */
    private static boolean gotoHUAWEIPermissionManager(Context context, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.putExtra("packageName", context.getPackageName());
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Works like the previous helper with a different component. There is a single target and no
     * second attempt.
     */
    private static boolean gotoOPPOPermissionManager(Context context, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.putExtra("packageName", context.getPackageName());
            ComponentName comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
            intent.setComponent(comp);
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the details page for this app's package, taken from the application-wide context. On
     * failure it logs the message and calls the callback; this is the only path in this class that
     * calls it.
     */
    private static void guideToDefaultSetting(Context context, int requestCode, IManualGuideCallback manualGuideCallback) {
        try {
            FileLog.logInfo(TAG, "DefaultManualGuide : requestCode " + requestCode);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", AppContext.context.getPackageName(), null);
            intent.setData(uri);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
            if (manualGuideCallback != null) {
                manualGuideCallback.onCallback();
            }
        }
    }

}
