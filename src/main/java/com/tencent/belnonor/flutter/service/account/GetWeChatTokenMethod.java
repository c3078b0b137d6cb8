/*
 * Reply envelope for getWeChatToken pairing the request's headInfo with the token result under
 * callbackInfo; built and serialized in AccountService.replyToken.
 */
package com.tencent.belnonor.flutter.service.account;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class GetWeChatTokenMethod {
    public GetWeChatTokenMethod(ServiceHeadInfo headInfo, GetWeChatTokenRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

    ServiceHeadInfo headInfo;
    GetWeChatTokenRespInfo callbackInfo;
}
