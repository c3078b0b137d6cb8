/*
 * Wraps one integer return code, used as LaunchAppMethod's callback info.
 */
package com.tencent.belnonor.flutter.service.share;

public class SocialShareRespInfo {

    int retCode;

    public SocialShareRespInfo(int retCode) {
        this.retCode = retCode;
    }

}
