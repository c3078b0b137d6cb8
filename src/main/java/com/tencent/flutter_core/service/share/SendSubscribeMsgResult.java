package com.tencent.flutter_core.service.share;

/**
 * 发送订阅消息回调
 */
public class SendSubscribeMsgResult {
    /**
     * api接口调用是否成功
     * true 成功 false 失败
     */
    boolean success;
    /**
     * 是否有权限推送
     * true 有权限 false 没有权限
     */
    boolean hasAuth;

    /**
     * Both flags are stored as given; hasAuth is kept apart from whether the call succeeded.
     */
    public SendSubscribeMsgResult(boolean success, boolean hasAuth) {
        this.success = success;
        this.hasAuth = hasAuth;
    }
}
