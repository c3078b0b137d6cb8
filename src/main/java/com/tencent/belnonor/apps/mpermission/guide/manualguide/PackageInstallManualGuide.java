/*
 * Manual guide for installing unknown apps: on API 26 and later opens the per-app unknown sources
 * setting for a result, then overlays a text tip dialog on the current page.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.tencent.belnonor.permission.ui.PermissionTipDialog;
import com.tencent.belnonor.permission.ui.TipContentType;
import com.tencent.belnonor.permission.view.PermissionTipManager;

import permissioncommon.CurrentPageProvider;

import bratetec.AppContextHolder;

/**
 * 手动引导，安装未知应用，跳转到安装未知应用设置页
 */
public class PackageInstallManualGuide extends ManualGuide {
    private static final String TAG = PackageInstallManualGuide.class.getSimpleName();
    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback callback) {
        // Before API 26 the per-app unknown sources action does not exist, so with a callback
        // present the guide ends immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && callback != null) {
            callback.onCallback();
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + AppContextHolder.context.getPackageName()));
            ((Activity)context).startActivityForResult(intent, requestCode);
            // The tip is built after the launch call, so it shows over whatever page
            // CurrentPageProvider reports at that moment. An exception while showing it also
            // reaches the callback.
            PermissionTipDialog dialog = new PermissionTipDialog.PermissionTipBuilder(TipContentType.TEXT).setContent("找到“同步助手”，开启权限").build();
            PermissionTipManager.getInstance().show(CurrentPageProvider.getCurrentPage(), dialog, true);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCallback();
            }
        }
    }
}
