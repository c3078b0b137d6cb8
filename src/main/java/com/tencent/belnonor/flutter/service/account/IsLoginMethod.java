/*
 * Reply envelope for isLogin: the request's headInfo with the login flag under callbackInfo, built
 * on the main thread by AccountService.
 */
package com.tencent.belnonor.flutter.service.account;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class IsLoginMethod {
    public IsLoginMethod(ServiceHeadInfo headInfo, IsLoginRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

    ServiceHeadInfo headInfo;
    IsLoginRespInfo callbackInfo;

}
