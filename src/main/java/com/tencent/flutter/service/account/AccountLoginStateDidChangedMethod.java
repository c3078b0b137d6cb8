/*
 * Payload for the accountStateDidChanged push, serialized by AccountChangedUtils.
 */
package com.tencent.flutter.service.account;

import com.tencent.flutter.service.ServiceHeadInfo;

public class AccountLoginStateDidChangedMethod {
    ServiceHeadInfo headInfo;
    String methodName;
    boolean isLogin;

}
