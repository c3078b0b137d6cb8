/*
 * Opens the auto-start permission page through a jump utility, passing the caller's Activity and
 * requestCode. It turns the utility's completion into the plain manual-guide callback. The cast
 * means the context must be an Activity.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.app.Activity;
import android.content.Context;

import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import pelmelix.common.module.pgsdk.RequestCallback;

/**
 * 跳转至自启动权限授权页面.
 */
public class AutoRunManualGuide extends ManualGuide {
    private static final String TAG = AutoRunManualGuide.class.getSimpleName();

    /**
     * 跳转至自启动权限授权页面.
     *
     * @param context       上下文
     * @param requestCode   跳转时使用的requestCode
     * @param callback 完成后的回调
     */
    @Override
    public void guide(Context context, int requestCode, final IManualGuideCallback callback) {
        FileLog.logInfo(TAG, "guide");
        AutoStartupJumpUtil.jump((Activity) context, requestCode, new RequestCallback() {

            @Override
            public void onCallback(int[] resultCode, int[] result) {
                FileLog.logInfo(TAG, "AutoStartupJumpUtil onCallback");
                // The utility's result-code arrays are ignored. Only the fact that it finished is
                // passed on, and a null callback is skipped.
                if (callback != null) {
                    callback.onCallback();
                }
            }
        });
    }
}
