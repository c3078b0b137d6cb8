/*
 * Pairs a subscription-check result with the service head, so one reply carries both the outcome
 * and its request header.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class CheckSubscribeResultMethod {
    public CheckSubscribeResult callbackInfo;
    public ServiceHeadInfo headInfo;

    public CheckSubscribeResultMethod(CheckSubscribeResult callbackInfo, ServiceHeadInfo headInfo) {
        this.callbackInfo = callbackInfo;
        this.headInfo = headInfo;
    }
}
