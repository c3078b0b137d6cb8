/*
 * Hands the keep-alive guide to a utility and forwards its completion to the callback, skipping a
 * null callback. Neither the context nor requestCode is used; the utility receives only the
 * callback.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.content.Context;

import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import pelmelix.common.module.pgsdk.RequestCallback;

/**
 * 跳转到保活界面.
 */
public class ProcessProtectManualGuide extends ManualGuide {
    private static final String TAG = ProcessProtectManualGuide.class.getSimpleName();

    /**
     * 保活界面跳转.
     *
     * @param context    上下文
     * @param requestCode 跳转时使用的requestCode
     */
    @Override
    public void guide(Context context, int requestCode,final IManualGuideCallback callback) {
        FileLog.logInfo(TAG, "guide");
        ProcessProtectUtil.jumpToGuide(new RequestCallback() {

            @Override
            public void onCallback(int[] resultCode, int[] result) {
                // The result-code arrays are discarded, and only completion is passed on.
                FileLog.logInfo(TAG, "ProcessProtectUtil onCallback");
                if (callback != null) {
                    callback.onCallback();
                }
            }
        });
    }
}
