/*
 * Pairs the service head with a SendSubscribeMsgResult; the constructor takes the head first,
 * unlike CheckSubscribeResultMethod.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class SendSubscribeMsgResultMethod {
    public SendSubscribeMsgResult callbackInfo;
    public ServiceHeadInfo headInfo;

    public SendSubscribeMsgResultMethod(ServiceHeadInfo headInfo, SendSubscribeMsgResult callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
