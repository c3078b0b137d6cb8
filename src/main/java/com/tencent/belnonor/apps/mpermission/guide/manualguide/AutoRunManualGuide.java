/*
 * Manual guide for auto-start: hands the jump and any dialog to AutoStartupJumpUtil and turns its
 * result callback into a plain IManualGuideCallback notification.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.app.Activity;
import android.content.Context;

import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.wscl.wslib.platform.Logger;

import pelmelix.common.module.pgsdk.RequestCallback;

/**
 * 手动引导，自启动，自启动引导弹窗
 */
public class AutoRunManualGuide extends ManualGuide {
    private static final String TAG = AutoRunManualGuide.class.getSimpleName();
    @Override
    public void guide(Context context, int requestCode, final IManualGuideCallback callback) {
        Logger.d(TAG, "guide");
        // The cast requires an Activity context. The two result arrays from the utility are
        // ignored, so the caller only learns that the flow ended.
        AutoStartupJumpUtil.jump((Activity)context, requestCode, new RequestCallback() {
            @Override
            public void onCallback(int[] ints, int[] ints1) {
                Logger.d(TAG, "AutoStartupJumpUtil onCallback");
                if (callback != null) {
                    callback.onCallback();
                }
            }
        });
    }
}
