/*
 * Reply envelope serialized to JSON for requestShark, pairing the request's head info with the
 * response buffer and error code.
 */
package com.tencent.belnonor.flutter.service.shark;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class RequestSharkMethod {
    ServiceHeadInfo headInfo;
    SharkRespInfo callbackInfo;

    public RequestSharkMethod(ServiceHeadInfo headInfo, SharkRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
