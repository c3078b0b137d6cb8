/*
 * Pushes a login-state change to Dart. It builds an accountStateDidChanged message, serializes it
 * at once, and sends it 500 ms later on the main thread through a new AccountService.
 */
package com.tencent.belnonor.flutter.service.account;

import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import io.flutter.plugin.common.JSONUtil;

import app.util4.MainThread2;

public class AccountChangedUtils {

    public static void changeEvent(boolean isLogin) {

        // This constructor takes the name first, then the key: serviceName is AccountService and
        // serviceKey is AccountService1.
        ServiceHeadInfo headInfo = new ServiceHeadInfo("AccountService","AccountService1", "accountStateDidChanged");
        AccountLoginStateDidChangedMethod loginMethodInedInfo = new AccountLoginStateDidChangedMethod();
        loginMethodInedInfo.headInfo = headInfo;
        loginMethodInedInfo.isLogin = isLogin;
        loginMethodInedInfo.methodName = "accountStateDidChanged";
        // The JSON is fixed here, so the delayed send carries the isLogin passed in, not state
        // read later.
        final String encodejson = (String)JSONUtil.wrap(NativeJsonUtils.toJson(loginMethodInedInfo));
        final AccountService accountService = new AccountService();
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                accountService.send(encodejson);
            }
        },500L);
    }
}
