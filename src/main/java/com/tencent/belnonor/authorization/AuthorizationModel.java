/*
 * Runs the two network steps of an authorization flow off the main thread. requestVerifyCode asks
 * the server to issue a code and only logs the response. sendInitVerifyCode submits a code the
 * user typed for the logged-in account, then turns the numeric response into a message on the
 * caller's Handler. Both use the processor fetched once in the constructor, and each call starts
 * its own thread. Calls can therefore overlap, and their results arrive in whatever order the
 * server answers.
 */
package com.tencent.belnonor.authorization;

import android.os.Handler;

import com.tencent.belnonor.sdk.accesslayer.SecurityProtectFactory;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectForOutsideLoginSDKProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectProcessor;
import com.tencent.belnonor.sdk.apps.account.AccountObjectFactory;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * model层
 */
public class AuthorizationModel {

    /**
     * Fetched once at construction. When it is null, both requests do nothing and no Handler
     * message is sent.
     */
    private ISecurityProtectProcessor securityProcessor = null;

    public AuthorizationModel() {
        securityProcessor = SecurityProtectFactory.getSecurityProtectProcessor();
    }

    public void requestVerifyCode() {
        // Each call gets a new named thread, which keeps the blocking request off the caller's
        // thread. Nothing waits for the thread, and the log line is its only output.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.i("AuthorizationModel", "requestAuthorizationVerifyCode");
                if (securityProcessor != null) {
                    // The processor sends the current account itself and reports the server's
                    // answer to the listener.
                    securityProcessor.requestAuthorizationVerifyCode(new ISecurityProtectProcessor.IAuthorizationVerifyCodeListener() {
                        @Override
                        public void result(int resp) {
                            Logger.i("AuthorizationModel", "requestAuthorizationVerifyCode requestRes=" + resp);
                        }
                    });
                }
            }
        }, "thread_request_authorization_verifycode_protocol").start();
    }

    /**
     * 输入验证码
     */
    public void sendInitVerifyCode(final Handler handler, final String code) {
        // A null code starts no thread, so the handler receives nothing for that call.
        if (code != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (securityProcessor != null) {
                        AccInfoObject acc = AccountObjectFactory.create();
                        // The answer arrives through the listener; the handler delivers the
                        // mapped result on its own looper's thread.
                        securityProcessor.authorization(acc.getLoginedAccount(), code, new ISecurityProtectForOutsideLoginSDKProcessor.IDeviceBindResultListener() {
                            @Override
                            public void result(int resp) {
                                Logger.i("AuthorizationModel", "sendInitVerifyCode resp :" + resp);
                                // Response codes 0, 6 and 9 each map to their own message code.
                                // Every other value, including negatives, falls through to 4098,
                                // so each response produces exactly one handler message.
                                switch (resp) {
                                    case 0: {
                                        handler.sendEmptyMessage(65543);
                                    }
                                    break;
                                    case 6: {
                                        handler.sendEmptyMessage(32780);
                                    }
                                    break;
                                    case 9: {
                                        handler.sendEmptyMessage(36881);
                                    }
                                    break;
                                    default: {
                                        handler.sendEmptyMessage(4098);
                                    }
                                    break;
                                }
                            }
                        });

                    }

                }
            }, "thread_send_init_verify_code").start();
        }
    }
}
