/*
 * Wraps a single integer return code for a share callback.
 */
package com.tencent.belnonor.flutter.service.share;

public class ShareCallbackInfo {

    public ShareCallbackInfo(int retCode) {
        this.retCode = retCode;
    }

    int retCode;
}
