/*
 * Sends the user to a screen where auto-start can be enabled. jump asks PermissionGuide whether it
 * has a solution for the permission id this class uses. If it does, two usage reports are sent,
 * the guide is launched, and its result codes are forwarded to the optional callback. Otherwise a
 * manufacturer-specific controller is chosen, or the app's system details page as a default. The
 * vendor controllers never receive the callback, and on the default path it is only called when
 * launching the page fails.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.belnonor.permission.R;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import pelmelix.common.module.pgsdk.PermissionGuide;
import pelmelix.common.module.pgsdk.RequestCallback;

import app.AppContext;

import app.report2.SoftUseUploadController;

public class AutoStartupJumpUtil {
    private final static String TAG = "AutoStartupJumpUtil";

    /**
     * Same as the three-argument form with no callback.
     */
    public static void jump(Activity activity, int requestCode) {
        boolean hasCloudSolution = hasPermissionGuide();
        if (hasCloudSolution) {
            FileLog.logInfo(TAG, "hasPermissionGuide Solution");
            jumpToCloudGuide();
        } else {
            FileLog.logInfo(TAG, "no Solution");
            jumpToLocalGuide(activity, requestCode, null);
        }
    }

    public static void jump(Activity activity, int requestCode, RequestCallback callback) {
        boolean hasCloudSolution = hasPermissionGuide();
        if (hasCloudSolution) {
            FileLog.logInfo(TAG, "hasPermissionGuide Solution");
            jumpToCloudGuide(callback);
        } else {
            FileLog.logInfo(TAG, "no Solution");
            jumpToLocalGuide(activity, requestCode, callback);
        }

    }

    public static boolean hasPermissionGuide() {
        int[] requestResult = PermissionGuide.checkPermissions(4);
        // Only a 0 in the first slot of the returned array counts as an available guide.
        if (requestResult[0] == 0) {
            return true;
        }
        return false;
    }
    private static void jumpToCloudGuide() {
        jumpToCloudGuide(null);
    }

    private static void jumpToCloudGuide(final RequestCallback callback) {
        // The usage reports are sent on every cloud-guide attempt, before the request starts.
        SoftUseUploadController.reportCount(34760, false);
        SoftUseUploadController.reportStringParams(34826, true, PlatformInfo.getManufacturer(), PlatformInfo.getModel(), PlatformInfo.getBrand(), PlatformInfo.getDeviceId(), PlatformInfo.getOsName());
        // The wrapper drops the results when no callback was supplied, so callers may pass null.
        PermissionGuide.build(4).skipCheck(true).request(new RequestCallback() {
            @Override
            public void onCallback(int[] resultCodes, int[] suggestCodes) {
                if(callback != null){
                    callback.onCallback(resultCodes,suggestCodes);
                }
            }
        });
    }

    /**
     * Branches are tested in order with case-insensitive matching; one needs SDK 19 and two need
     * SDK 21, so a matching vendor on an older SDK falls through to the default page.
     */
    private static void jumpToLocalGuide(Activity activity, int requestCode, RequestCallback callback) {
        String manufacturerName = PlatformInfo.getManufacturer();
        if (!TextUtils.isEmpty(manufacturerName)
            && manufacturerName.equalsIgnoreCase("xiaomi")
            && Build.VERSION.SDK_INT >= 19) {
            XiaoMiPermissionController.handleOpenAutoStartupPermissionForResultCode(activity, requestCode);

            // vivo
        } else if (!TextUtils.isEmpty(manufacturerName) && manufacturerName.equalsIgnoreCase("vivo")) {
            VivoPermissionGuideController.handleOpenAutoStartupPermissionForResultCode(activity, requestCode);

            // 华为
        } else if (!TextUtils.isEmpty(manufacturerName) && manufacturerName.equalsIgnoreCase("huawei") && Build.VERSION.SDK_INT >= 21) {
            HWPermissionController.handleJumpForResult(activity, requestCode);
            // Oppo
        } else if (!TextUtils.isEmpty(manufacturerName) && manufacturerName.equalsIgnoreCase("oppo") && Build.VERSION.SDK_INT >= 21) {
            OppoPermissionController.handleJumpForResult(activity, requestCode);

            // Gionee
        } else if (!TextUtils.isEmpty(manufacturerName) && manufacturerName.equalsIgnoreCase("gionee")) {
            GioneePermissionController.handleOpenAutoStartupPermissionForResultCode(activity, requestCode);

            // meizu
        } else if (!TextUtils.isEmpty(manufacturerName) && manufacturerName.equalsIgnoreCase("meizu")) {
            AutoStartupMeizuController.handleJumpToAutoStartup(activity, requestCode);

            // samsung
        } else if (!TextUtils.isEmpty(manufacturerName) && manufacturerName.equalsIgnoreCase("samsung")) {
            AutoStartupSamsungController.handleJumpToAutoStartup(activity, requestCode);

            // Default
        } else {
            try {
                FileLog.logInfo(TAG, "DefaultManualGuide : requestCode " + requestCode);
                // Default: opens this app's details page in system settings, addressed with a
                // package: URI, then shows a toast.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppContext.context.getPackageName(), null);
                intent.setData(uri);
                activity.startActivityForResult(intent, requestCode);
                Toast.makeText(activity, R.string.permission_jump_fail_show, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                FileLog.logError(TAG, e.getMessage());
                Toast.makeText(activity, R.string.permission_jump_fail, Toast.LENGTH_SHORT).show();
                if(callback != null){
                    callback.onCallback(new int[]{-1},new int[]{-1});
                }
            }
        }
    }
}
