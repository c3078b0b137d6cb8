/*
 * Registers the app with the WeChat SDK under the ID from WeChatAppIds whenever a broadcast
 * reaches this receiver. Any Throwable from creating the API object or registering is logged and
 * kept from escaping onReceive.
 */
package com.tencent.belnonor.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 主动注册微信SDK
 */
public class WeChatStartReceiver extends BroadcastReceiver {

    private static final String TAG = "WeChatStartReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfo(TAG, "onReceive");

        BgCmdAccessor.onAutoStartup(29360128, 33);

        IWXAPI api;
        try {
            // The intent's action is not checked, so any broadcast routed here triggers
            // registration.
            api = WXAPIFactory.createWXAPI(context, WeChatAppIds.getAppId(), true);
            api.registerApp(WeChatAppIds.getAppId());
        } catch (Throwable e) {
            FileLog.logError("WeChatStartReceiver", e.toString());
        }
    }

}
