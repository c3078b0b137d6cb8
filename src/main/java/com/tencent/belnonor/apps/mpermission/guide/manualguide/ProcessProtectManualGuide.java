/*
 * Manual guide for process protection: hands the request to ProcessProtectUtil and turns its
 * result callback into a plain IManualGuideCallback notification.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.content.Context;

import com.tencent.wscl.wslib.platform.Logger;

import com.tencent.belnonor.permission.utils.ProcessProtectUtil;

import pelmelix.common.module.pgsdk.RequestCallback;

/**
 * 手动引导，进程保护，进程保护引导弹窗
 */
public class ProcessProtectManualGuide extends ManualGuide {
    private static final String TAG = ProcessProtectManualGuide.class.getSimpleName();
    @Override
    public void guide(Context context, int requestCode, final IManualGuideCallback callback) {
        Logger.d(TAG, "guide");
        // Neither context nor requestCode is passed on, and the result arrays are discarded, so
        // the caller only learns that the flow finished.
        ProcessProtectUtil.request(new RequestCallback() {
            @Override
            public void onCallback(int[] ints, int[] ints1) {
                Logger.d(TAG, "ProcessProtectUtil onCallback");
                if (callback != null) {
                    callback.onCallback();
                }
            }
        });
    }
}
