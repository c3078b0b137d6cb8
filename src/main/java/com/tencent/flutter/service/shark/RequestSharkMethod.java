/*
 * Pairs the caller's head info with a SharkRespInfo; SharkService serializes it as the JSON reply
 * to requestShark.
 */
package com.tencent.flutter.service.shark;

import com.tencent.flutter.service.ServiceHeadInfo;

public class RequestSharkMethod {
    ServiceHeadInfo headInfo;
    SharkRespInfo callbackInfo;

    public RequestSharkMethod(ServiceHeadInfo headInfo, SharkRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
