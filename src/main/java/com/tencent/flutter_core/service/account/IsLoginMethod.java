/*
 * Pairs a ServiceHeadInfo with an IsLoginRespInfo, bundling a header and a login-state reply into
 * one object.
 */
package com.tencent.flutter_core.service.account;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class IsLoginMethod {

    ServiceHeadInfo headInfo;
    IsLoginRespInfo callbackInfo;

    public IsLoginMethod(ServiceHeadInfo head, IsLoginRespInfo call) {
        headInfo = head;
        callbackInfo = call;
    }
}
