package com.tencent.belnonor.permission.guide.manualguide;

import android.content.Context;

/**
 * 手动授权.
 */
public abstract class ManualGuide {

    /**
     * 手动授权.
     *
     * @param context            上下文
     * @param requestCode        跳转时使用的requestCode
     * @param manualGuideCallback 跳转到授权页面后的回调
     */
    public abstract void guide(Context context, int requestCode, IManualGuideCallback manualGuideCallback);

    /**
     * 手动授权回调.
     */
    public interface IManualGuideCallback {
        /**
         * 回调.
         */
        void onCallback();
    }
}
