/*
 * Reply envelope for getWupAccInfo: the request's headInfo echoed back with the integer byte list
 * under callbackInfo, serialized by AccountService.
 */
package com.tencent.belnonor.flutter.service.account;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class GetWupAccountMethod {
    public GetWupAccountMethod(ServiceHeadInfo headInfo, GetWupAccInfoRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

    ServiceHeadInfo headInfo;
    GetWupAccInfoRespInfo callbackInfo;
}
