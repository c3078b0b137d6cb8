/*
 * Pushes a login-state change to Flutter. changeEvent builds an accountStateDidChanged message
 * carrying the flag, serializes it, and sends it through a new AccountService 500 ms later.
 */
package com.tencent.flutter.service.account;

import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.JSONUtil;

import app.util4.MainThread2;

public class AccountChangedUtils {
    public static void changeEvent(boolean isLogin) {
        ServiceHeadInfo headInfo = new ServiceHeadInfo("AccountService", "AccountService1", "accountStateDidChanged");
        AccountLoginStateDidChangedMethod info = new AccountLoginStateDidChangedMethod();
        info.headInfo = headInfo;
        info.isLogin = isLogin;
        info.methodName = "accountStateDidChanged";
        String encodejson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(info));
        AccountService accountService = new AccountService();
        // The JSON is fixed before the delay, so the flag that is sent is the argument, not the
        // state at send time.
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                accountService.send(encodejson);
            }
        }, 500L);
    }
}
