/*
 * Notifies Flutter that the login state changed by building an accountStateDidChanged message,
 * serializing it to JSON at once and sending it through a new AccountService on the main thread
 * after a 500 ms delay.
 */
package com.tencent.flutter_core.service.account;

import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.service.ServiceHeadInfo;

import io.flutter.plugin.common.JSONUtil;

import app.util4.MainThread2;

public class AccountChangedUtils {

    public static void changeEvent(final boolean isLogin) {
        ServiceHeadInfo headInfo = new ServiceHeadInfo("AccountService", "AccountService1", "accountStateDidChanged");
        final AccountLoginStateDidChangedMethod method = new AccountLoginStateDidChangedMethod();
        method.headInfo = headInfo;
        method.isLogin = isLogin;
        method.methodName = "accountStateDidChanged";
        // Serialized now, so the message carries isLogin as it was when changeEvent was called,
        // not when the delayed send runs.
        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(method));
        final AccountService accountService = new AccountService();
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                accountService.send(encodeJson);
            }
        }, 500);

    }
}
