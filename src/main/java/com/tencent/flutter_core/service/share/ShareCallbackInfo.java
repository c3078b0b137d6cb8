/*
 * Wraps the integer result code of a share attempt.
 */
package com.tencent.flutter_core.service.share;

public class ShareCallbackInfo {
    /*
    * 0 成功
    * 1.失败
    * 2.取消
     */
    int retCode;

    public ShareCallbackInfo(int retCode) {
        this.retCode = retCode;
    }
}
