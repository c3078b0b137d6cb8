/*
 * Shows a floating text hint naming the entry to switch on, then opens the system accessibility
 * settings screen for a result under the caller's requestCode. Any exception on the way, including
 * a context that is not an Activity, goes to the callback instead of being thrown.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.ui.GuideParam;
import com.tencent.belnonor.permission.taiji.ui.Style;
import com.tencent.belnonor.permission.taiji.view.GuideWindow;

/**
 * 辅助服务授权引导页面.
 */

public class AccessibilityServiceManualGuide extends ManualGuide {



    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback manualGuideCallback) {
        try {
            GuideParam guideParam = new GuideParam.Builder(Style.TEXT)
                    .guideStr("找到“同步助手”，开启辅助点击功能")
                    .build();
            GuideWindow.getInstance().show(PermissionAdapter.getContext(), guideParam, true);
            Intent accessibleIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            ((Activity) context).startActivityForResult(accessibleIntent, requestCode);
        } catch (Exception e) {
            // The callback runs only on failure; after a successful start, the outcome reaches the
            // Activity's onActivityResult under requestCode.
            if (manualGuideCallback != null) {
                manualGuideCallback.onCallback();
            }
        }
    }
}
