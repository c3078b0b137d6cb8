/*
 * Pairs a subscription check result with a message header as one reply object; the constructor
 * takes the result before the header.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class CheckSubscribeResultMethod {

    public ServiceHeadInfo headInfo;
    public CheckSubscribeResult callbackInfo;

    public CheckSubscribeResultMethod(CheckSubscribeResult callbackInfo, ServiceHeadInfo headInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
