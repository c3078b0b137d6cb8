/*
 * Reply envelope for getWeChatToken that pairs the echoed request header with the token body as
 * callbackInfo.
 */
package com.tencent.flutter.service.account;

import com.tencent.flutter.service.ServiceHeadInfo;

public class GetWeChatTokenMethod {
    ServiceHeadInfo headInfo;
    GetWeChatTokenRespInfo callbackInfo;

    public GetWeChatTokenMethod(ServiceHeadInfo headInfo,
        GetWeChatTokenRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

}
