/*
 * Reply message pairing the service header with a launch result code.
 */
package com.tencent.flutter.service.share;

import com.tencent.flutter.service.ServiceHeadInfo;

public class LaunchAppMethod {

    public LaunchAppMethod(ServiceHeadInfo info, SocialShareRespInfo respInfo) {
        headInfo = info;
        callbackInfo = respInfo;
    }

    ServiceHeadInfo headInfo;
    SocialShareRespInfo callbackInfo;
}
