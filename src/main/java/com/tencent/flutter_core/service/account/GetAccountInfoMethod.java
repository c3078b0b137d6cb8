/*
 * Reply envelope for getAccountInfo: the request's headInfo plus callbackInfo holding the
 * AccountInfo, serialized by NativeJsonUtils.toJson before reply.
 */
package com.tencent.flutter_core.service.account;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class GetAccountInfoMethod {

    ServiceHeadInfo headInfo;
    GetAccountInfoRespInfo callbackInfo;

    public GetAccountInfoMethod(ServiceHeadInfo headInfo,
                                GetAccountInfoRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
