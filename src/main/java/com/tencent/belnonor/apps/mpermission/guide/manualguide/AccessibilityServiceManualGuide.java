/*
 * Manual guide for the accessibility setting: shows a text tip dialog on the current page, then
 * opens the system accessibility settings screen for a result. It notifies the callback only when
 * one of these steps throws.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.permission.ui.PermissionTipDialog;
import com.tencent.belnonor.permission.ui.TipContentType;
import com.tencent.belnonor.permission.view.PermissionTipManager;

import permissioncommon.CurrentPageProvider;

/**
 * 手动引导，无障碍，跳转到无障碍设置页
 */
public class AccessibilityServiceManualGuide extends ManualGuide {
    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback callback) {
        try {
            PermissionTipDialog dialog = new PermissionTipDialog.PermissionTipBuilder(TipContentType.TEXT).setContent("找到“同步助手”，开启辅助点击功能").build();
            PermissionTipManager.getInstance().show(CurrentPageProvider.getCurrentPage(), dialog, true);
            // The launch goes through the context cast to Activity, so the result comes back with
            // requestCode. A non-Activity context or a missing settings screen lands in the catch.
            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            ((Activity)context).startActivityForResult(intent, requestCode);
        }catch (Exception e){
            if (callback != null) {
                callback.onCallback();
            }
        }
    }
}
