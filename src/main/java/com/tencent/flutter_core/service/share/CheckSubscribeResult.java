package com.tencent.flutter_core.service.share;

/**
 * 检查订阅回调
 */
public class CheckSubscribeResult {
    /**
     * api接口调用是否成功
     * true 成功 false 失败
     */
    boolean success;
    /**
     * 是否已经订阅了
     * true 已经订阅  false 未订阅
     */
    boolean subscribe;

    /**
     * Both flags are stored as given; the constructor checks neither.
     */
    public CheckSubscribeResult(boolean success, boolean subscribe) {
        this.success = success;
        this.subscribe = subscribe;
    }
}
