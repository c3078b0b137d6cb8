/*
 * Reply envelope for getAccountInfo: the request's header is echoed back with the account data as
 * callbackInfo, then serialized to JSON.
 */
package com.tencent.flutter.service.account;

import com.tencent.flutter.service.ServiceHeadInfo;

public class GetAccountInfoMethod {
    ServiceHeadInfo headInfo;
    GetAccountInfoRespInfo callbackInfo;

    public GetAccountInfoMethod(ServiceHeadInfo headInfo,
        GetAccountInfoRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

}
