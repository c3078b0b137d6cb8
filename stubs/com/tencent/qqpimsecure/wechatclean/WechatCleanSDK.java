// Stands in for com.tencent.qqpimsecure.wechatclean.WechatCleanSDK, the entry of the WeChat-clean
// SDK (no registry serves it). WeChat cleaning is supported where WeChat is installed; its scan
// screen (WechatCleanActivity) scans WeChat's folders and cleans them, reporting to the listener.
package com.tencent.qqpimsecure.wechatclean;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.AppContext;

public class WechatCleanSDK {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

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
     * Whether WeChat cleaning can run on this phone: when WeChat is installed.
     */
    public static boolean isWechatCleanSupport() {
        try {
            AppContext.context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the scan screen, reporting to listener.
     */
    public static void startWechatScanner(Activity activity, OnWechatCleanListener listener) {
        mWechatCleanListener = listener;
        activity.startActivity(new Intent(activity, WechatCleanActivity.class));
    }
}
