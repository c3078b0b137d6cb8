/*
 * Pairs a subscription-check result with the service header, so the two travel together as one
 * reply message.
 */
package com.tencent.flutter.service.share;

import com.tencent.flutter.service.ServiceHeadInfo;

public class CheckSubscribeResultMethod {

    public ServiceHeadInfo headInfo;
    public CheckSubscribeResult callbackInfo;

    public CheckSubscribeResultMethod(CheckSubscribeResult callbackInfo, ServiceHeadInfo headInfo) {
        this.callbackInfo = callbackInfo;
        this.headInfo = headInfo;
    }
}
