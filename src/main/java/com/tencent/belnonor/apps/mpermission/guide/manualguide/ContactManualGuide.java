/*
 * Manual guide for contacts: asks ContactPermissionHelper for the system permission prompt and
 * forwards both outcomes to the same callback.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.content.Context;

import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;

import permissioncommon.PermissionResultListener;

/**
 * 手动引导，通讯录权限，系统权限弹窗
 */
public class ContactManualGuide extends ManualGuide {
    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback callback) {
        ContactPermissionHelper.request(context, new PermissionResultListener() {
            @Override
            public void onGranted() {
                callback.onCallback();
            }

            @Override
            public void onDenied() {
                callback.onCallback();
            }
        }, 1,1);
    }
}
