/*
 * Maps a permission name through SolutionUtils.changeToTaijiPermission and decides whether the
 * caller's callback runs at once.
 */
package com.tencent.belnonor.apps.mpermission.utils;

import android.content.Context;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 提供权限引导能力
 */

public class GuideUtil {
    private static final String TAG = "GuideUtil";

    private static int REQUEST_CODE = 111;

    public interface IGuideCallback {
        void onGuideCallBack();
    }

    /**
     * 提供引导统一入口
     * 
     * @param permission 权限名称
     * @param context 上下文
     * @param callback 回调
     */
    public static void guide(String permission, Context context, IGuideCallback callback) {
        Logger.i(TAG, "guide :  permission " + permission);
        if (callback == null) {
            return;
        }
        int taijiPermission = SolutionUtils.changeToTaijiPermission(permission);
        // Names that don't map (result -1), including null, invoke the callback straight away.
        if (taijiPermission == -1) {
            callback.onGuideCallBack();
            return;
        }
        // With the current mapping only 3 and 4 reach this switch. Both cases break without
        // invoking the callback, so for PROCESS_PROTECT and AUTO_RUN this method does not notify
        // the caller.
        switch (taijiPermission) {
            case 3:
                // 进程保护
                break;
            case 4:
                // 自启动
                break;
            default:
                callback.onGuideCallBack();
                break;
        }

    }

}
