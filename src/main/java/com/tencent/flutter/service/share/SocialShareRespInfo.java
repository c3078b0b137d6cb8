/*
 * Wraps the integer return code of a social share or app launch.
 */
package com.tencent.flutter.service.share;

public class SocialShareRespInfo {
    int retCode;

    public SocialShareRespInfo(int code) {
        retCode = code;
    }
}
