/*
 * Reply envelope for isLogin that echoes the request header and carries the login flag as
 * callbackInfo.
 */
package com.tencent.flutter.service.account;

import com.tencent.flutter.service.ServiceHeadInfo;

public class IsLoginMethod {
    ServiceHeadInfo headInfo;
    IsLoginRespInfo callbackInfo;

    public IsLoginMethod(ServiceHeadInfo headInfo,
        IsLoginRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

}
