/*
 * Pairs the request header with the response, so the JSON reply to Flutter carries both.
 */
package com.tencent.flutter_core.service.shark;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class RequestSharkMethod {
    ServiceHeadInfo headInfo;
    SharkRespInfo callbackInfo;

    public RequestSharkMethod(ServiceHeadInfo headInfo, SharkRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
