package com.tencent.belnonor.permission.guide.autoguide;

import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 自动授权.
 */
public class AutoGuide {
    private static final String TAG = AutoGuide.class.getSimpleName();

    /**
     * 自动授权.
     *
     * @param permission       需要授权的权限
     * @param context          上下文
     * @param autoGuideCallback 回调
     */
    public static void guide(int[] permission, Context context, IAutoGuideCallback autoGuideCallback, Class resultReceiver) {
        // permission must hold at least one element; an empty array throws here. Only
        // permission[0] is read, and the callback and resultReceiver are not used in this method.
        FileLog.logInfo(TAG, "guide : " + permission[0]);
    }

    /**
     * 自动授权回调.
     */
    public interface IAutoGuideCallback {
        /**
         * 回调.
         *
         * @param success 是否自动授权成功
         */
        void onAutoGuideCallback(boolean success);
    }
}
