/*
 * Reply object for an app launch request, pairing the message header with a return-code wrapper;
 * all fields are package-private.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class LaunchAppMethod {

    public LaunchAppMethod(ServiceHeadInfo headInfo, SocialShareRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }

    ServiceHeadInfo headInfo;
    SocialShareRespInfo callbackInfo;
}
