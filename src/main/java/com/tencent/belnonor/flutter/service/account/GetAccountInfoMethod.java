/*
 * Reply envelope for getAccountInfo: the request's headInfo echoed back with the account data
 * under callbackInfo, serialized by AccountService.
 */
package com.tencent.belnonor.flutter.service.account;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class GetAccountInfoMethod {
    public GetAccountInfoMethod(ServiceHeadInfo headInfo, GetAccountInfoRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

    ServiceHeadInfo headInfo;
    GetAccountInfoRespInfo callbackInfo;
}
