/*
 * Wraps a send-message result with the message header as one reply object; unlike
 * CheckSubscribeResultMethod, this constructor takes the header first.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class SendSubscribeMsgResultMethod {

    public ServiceHeadInfo headInfo;
    public SendSubscribeMsgResult callbackInfo;

    public SendSubscribeMsgResultMethod(ServiceHeadInfo headInfo, SendSubscribeMsgResult callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
