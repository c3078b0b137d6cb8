/*
 * Wraps the integer result code that a share callback reports.
 */
package com.tencent.flutter_core.service.share;

/**
 * 分享回调
 */
public class SocialShareRespInfo {
    /*
    * 0 成功
    * 1.失败
    * 2.取消
     */
    int retCode;

    public SocialShareRespInfo(int retCode) {
        this.retCode = retCode;
    }
}
