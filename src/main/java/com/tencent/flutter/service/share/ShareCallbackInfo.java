/*
 * Wraps the integer return code reported back after a share.
 */
package com.tencent.flutter.service.share;

public class ShareCallbackInfo {

    int retCode;

    public ShareCallbackInfo(int code) {
        retCode = code;
    }
}
