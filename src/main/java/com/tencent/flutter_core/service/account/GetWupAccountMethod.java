/*
 * Reply envelope for getWupAccInfo: the request's headInfo plus callbackInfo carrying the account
 * proto as a list of integers.
 */
package com.tencent.flutter_core.service.account;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class GetWupAccountMethod {

    ServiceHeadInfo headInfo;
    GetWupAccInfoRespInfo callbackInfo;

    public GetWupAccountMethod(ServiceHeadInfo headInfo,
                               GetWupAccInfoRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
