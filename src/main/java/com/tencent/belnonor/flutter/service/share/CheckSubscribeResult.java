/*
 * Result of a subscription check; the constructor takes success first, then subscribe, the reverse
 * of the field order.
 */
package com.tencent.belnonor.flutter.service.share;

/**
 * 用于检测某消息订阅功能是否有效
 */
public class CheckSubscribeResult {

    boolean subscribe ;

    boolean success ;

    public CheckSubscribeResult(boolean success, boolean subscribe) {
        this.success = success;
        this.subscribe = subscribe ;
    }
}
