/*
 * Sends the user to the system overlay-permission screen on Android 6.0 and later. On older
 * versions, or when starting the screen throws, it reports straight to the callback. Otherwise the
 * outcome returns through the Activity's result for requestCode.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.AppContext;

/**
 * api >= 23跳转至悬浮窗权限授权页面.
 */
public class CanDrawOverlayManualGuide extends ManualGuide {
    private static final String TAG = CanDrawOverlayManualGuide.class.getSimpleName();

    /**
     * 跳转至悬浮窗权限授权页面.
     *
     * @param context    上下文
     * @param requestCode 跳转时使用的requestCode
     */
    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback manualGuideCallback) {
        // The overlay settings action does not exist before API 23, so the callback fires at once
        // and nothing is launched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (manualGuideCallback != null) {
                manualGuideCallback.onCallback();
            }
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // Only below API 26 is the intent narrowed to this app's package URI. From 26 on, the
            // screen opens with no data.
            if (Build.VERSION.SDK_INT < 26) {
                intent.setData(Uri.parse("package:" + AppContext.context.getPackageName()));
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            if (manualGuideCallback != null) {
                manualGuideCallback.onCallback();
            }
        }

    }
}
