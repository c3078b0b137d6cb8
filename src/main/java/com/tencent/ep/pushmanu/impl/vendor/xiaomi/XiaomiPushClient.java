/*
 * Reads the Xiaomi app id and key through MetaDataUtil.getDecrypedMetaData. When both are
 * non-empty, it passes them with the context to v_2.a and reports init success as soon as that
 * call returns. If either is empty, it sends failure code 101 to onRegisterFailed and reports a
 * failed init state instead. Extra error-level logs trace entry, exit and the call stack that
 * triggered init.
 */
package com.tencent.ep.pushmanu.impl.vendor.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.util.MetaDataUtil;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;
import com.xiaomi.mipush.sdk.v_2;

public class XiaomiPushClient extends ManufacturePushClient {
    private static final String TAG = "PushManu_XiaomiClient";

    @Override
    public void onManufactureInit(Context context) {
        // The Throwable is never thrown; it only captures the caller's stack for the log.
        Log.e("ANDROID_LOG_DIAG", "[XiaomiClient.onManufactureInit] >>> thread=" + Thread.currentThread().getName()
                + "\nStack:" + Log.getStackTraceString(new Throwable("DIAG_STACK_XiaomiClient_init")));
        String appId = MetaDataUtil.getDecrypedMetaData(context, "com.xiaomi.push.appid", 6);
        String appKey = MetaDataUtil.getDecrypedMetaData(context, "com.xiaomi.push.appkey", 7);

        // A non-empty key prints as ***, while a null or empty key prints as itself, so only the
        // failing case shows its value.
        Log.d(TAG, "XiaomiPushClient onManufactureInit AppId: " + appId + ", AppKey: "
                + (TextUtils.isEmpty(appKey) ? appKey : "***"));
        Log.e("ANDROID_LOG_DIAG", "[XiaomiClient.onManufactureInit] appId=" + appId + " appKey="
                + (TextUtils.isEmpty(appKey) ? appKey : "***")
                + " appIdEmpty=" + TextUtils.isEmpty(appId) + " appKeyEmpty=" + TextUtils.isEmpty(appKey));
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            Log.e("ANDROID_LOG_DIAG", "[XiaomiClient.onManufactureInit] calling MiPushClient.registerPush");
            v_2.a(context, appId, appKey);
            Log.e("ANDROID_LOG_DIAG", "[XiaomiClient.onManufactureInit] MiPushClient.registerPush done");
            EventReportHelper.getInstance().reportInitState(true, "");
        } else {
            Log.e("ANDROID_LOG_DIAG", "[XiaomiClient.onManufactureInit] AppId or AppKey empty, onRegisterFailed(101)");
            onRegisterFailed(101L, "AppId or AppKey is empty");
            EventReportHelper.getInstance().reportInitState(false, "AppId or AppKey is empty");
        }
        Log.e("ANDROID_LOG_DIAG", "[XiaomiClient.onManufactureInit] <<< EXIT");
    }
}
