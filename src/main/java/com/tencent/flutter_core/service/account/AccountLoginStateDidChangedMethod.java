/*
 * Payload for the login-state change message that AccountChangedUtils serializes and sends.
 */
package com.tencent.flutter_core.service.account;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class AccountLoginStateDidChangedMethod {

    ServiceHeadInfo headInfo;
    String methodName;
    boolean isLogin;
}
