/*
 * Pairs a send-subscription-message result with the service header; unlike
 * CheckSubscribeResultMethod, the constructor takes the header first.
 */
package com.tencent.flutter.service.share;

import com.tencent.flutter.service.ServiceHeadInfo;

public class SendSubscribeMsgResultMethod {
    public ServiceHeadInfo headInfo;
    public SendSubscribeMsgResult callbackInfo;

    public SendSubscribeMsgResultMethod(ServiceHeadInfo headInfo, SendSubscribeMsgResult callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
