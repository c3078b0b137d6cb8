/*
 * Manual guide for the draw-over-other-apps permission: opens the overlay permission settings
 * screen for a result, or notifies the callback at once when that screen cannot be used.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import bratetec.AppContextHolder;

/**
 * 手动引导，悬浮窗，跳转到悬浮窗权限设置页
 */
public class CanDrawOverlayManualGuide extends ManualGuide {
    private static final String TAG = CanDrawOverlayManualGuide.class.getSimpleName();

    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback callback) {
        // Below API 23 there is no such runtime setting, so the guide finishes immediately without
        // launching anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onCallback();
            }
            return;
        }
        try {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//8.0之前设置data
                intent.setData(Uri.parse("package:" + AppContextHolder.context.getPackageName()));
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Only a failed launch reaches the callback here; a successful launch reports back
            // through the Activity result with requestCode.
            if (callback != null) {
                callback.onCallback();
            }
        }
    }
}
