/*
 * Reply envelope for getWeChatToken: the request's headInfo plus callbackInfo with the token,
 * built on the main thread in replyToken.
 */
package com.tencent.flutter_core.service.account;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class GetWeChatTokenMethod {

    ServiceHeadInfo headInfo;
    GetWeChatTokenRespInfo callbackInfo;

    public GetWeChatTokenMethod(ServiceHeadInfo headInfo,
                                GetWeChatTokenRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
