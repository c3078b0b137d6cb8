/*
 * Holds the outcome of sending a subscription message: whether sending succeeded and whether
 * authorization exists.
 */
package com.tencent.flutter.service.share;

public class SendSubscribeMsgResult {
    boolean success;
    boolean hasAuth; // has auth or not

    public SendSubscribeMsgResult(boolean success, boolean hasAuth) {
        this.success = success;
        this.hasAuth = hasAuth;
    }
}
