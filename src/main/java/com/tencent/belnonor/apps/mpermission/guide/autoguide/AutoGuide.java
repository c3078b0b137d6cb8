package com.tencent.belnonor.apps.mpermission.guide.autoguide;

import android.content.Context;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 自动引导
 */
public class AutoGuide {
    private static final String TAG = AutoGuide.class.getSimpleName();

    /**
     * 自动引导，目前只记录日志
     * @param permissions 权限数组，只读取第一个
     * @param context 上下文
     * @param iAutoGuideCallback 自动引导回调
     * @param pageContext 当前页面的类
     */
    public static void guide(final int[] permissions, Context context, IAutoGuideCallback iAutoGuideCallback, Class pageContext) {
        // Only permissions[0] is read, so an empty array throws ArrayIndexOutOfBoundsException.
        // The callback, context and page class are not used, so the callback never fires.
        Logger.d(TAG, "guide : "+permissions[0]);
    }
    public interface IAutoGuideCallback {
        void onAutoGuideCallback(boolean psermissionGranted);
    }
}
