/*
 * Opens the system usage-access settings screen for a result under requestCode. A failure to start
 * it is reported to the callback.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * 应用使用情况授权
 */
public class UsageStatsManualGuide extends ManualGuide {


    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback manualGuideCallback) {
        // Below API 21 it returns without launching anything and without calling the callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            if (manualGuideCallback != null) {
                manualGuideCallback.onCallback();
            }
        }
    }
}
