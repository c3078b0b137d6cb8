/*
 * Message body serialized by AccountChangedUtils for the accountStateDidChanged push.
 */
package com.tencent.belnonor.flutter.service.account;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class AccountLoginStateDidChangedMethod {
    ServiceHeadInfo headInfo;
    boolean isLogin;
    String methodName;
}
