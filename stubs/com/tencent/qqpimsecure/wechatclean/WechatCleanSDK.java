// Stands in for com.tencent.qqpimsecure.wechatclean.WechatCleanSDK, the entry of the WeChat-clean
// SDK (no registry serves it; its scan engine is native). WeChat cleaning is not available here:
// it is reported unsupported and its scan screen never opens, so no listener call ever comes.
package com.tencent.qqpimsecure.wechatclean;

import android.app.Activity;

public class WechatCleanSDK {

    /**
     * The listener the SDK's scan screen reports to.
     */
    public static OnWechatCleanListener mWechatCleanListener;

    public interface OnWechatCleanListener {
        void onScanFinish(long wechatTrashSize);

        void onOnekeyClean(long cleanedSize);

        void onSelmeVioClick();
    }

    /**
     * Whether WeChat cleaning can run on this phone; never here.
     */
    public static boolean isWechatCleanSupport() {
        return false;
    }

    /**
     * Would open the SDK's scan screen reporting to listener; the screen is not available.
     */
    public static void startWechatScanner(Activity activity, OnWechatCleanListener listener) {
        mWechatCleanListener = listener;
    }
}
