/*
 * Opens the screen where this app can be allowed to install unknown packages, then shows a
 * floating text hint. This happens only on Android 8.0 and later. On older versions, or on any
 * exception, it calls the callback instead.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.ui.GuideParam;
import com.tencent.belnonor.permission.taiji.ui.Style;
import com.tencent.belnonor.permission.taiji.view.GuideWindow;

import app.AppContext;

/**
 * 跳转至app安装权限授权页面.
 */
public class PackageInstallManualGuide extends ManualGuide {
    private static final String TAG = PackageInstallManualGuide.class.getSimpleName();

    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback manualGuideCallback) {
        // The per-app unknown-sources settings action was added in API 26, so earlier devices
        // report through the callback without launching anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (manualGuideCallback != null) {
                manualGuideCallback.onCallback();
            }
            return;
        }
        try {
            Uri packageUri = Uri.parse("package:" + AppContext.context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            ((Activity) context).startActivityForResult(intent, requestCode);
            // The hint appears only after the settings activity has started, so a start that
            // throws skips the hint entirely.
            GuideParam guideParam = new GuideParam.Builder(Style.TEXT)
                    .guideStr("找到“同步助手”，开启权限")
                    .build();
            GuideWindow.getInstance().show(PermissionAdapter.getContext(), guideParam, true);
        } catch (Exception e) {
            if (manualGuideCallback != null) {
                manualGuideCallback.onCallback();
            }
        }
    }
}
