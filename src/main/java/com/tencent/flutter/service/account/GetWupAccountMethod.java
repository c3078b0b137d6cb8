/*
 * Reply envelope for getWupAccInfo that pairs the echoed request header with the account byte list
 * as callbackInfo.
 */
package com.tencent.flutter.service.account;

import com.tencent.flutter.service.ServiceHeadInfo;

public class GetWupAccountMethod {
    ServiceHeadInfo headInfo;
    GetWupAccInfoRespInfo callbackInfo;

    public GetWupAccountMethod(ServiceHeadInfo headInfo,
        GetWupAccInfoRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

}
