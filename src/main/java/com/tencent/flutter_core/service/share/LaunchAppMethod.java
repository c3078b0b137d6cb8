/*
 * Pairs the service head with a SocialShareRespInfo whose retCode reports the outcome.
 */
package com.tencent.flutter_core.service.share;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class LaunchAppMethod {
    ServiceHeadInfo headInfo;
    /***
     * 分享回调
     */
    SocialShareRespInfo callbackInfo;

    public LaunchAppMethod(ServiceHeadInfo headInfo, SocialShareRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
