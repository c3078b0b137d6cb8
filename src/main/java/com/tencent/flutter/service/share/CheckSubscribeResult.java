/*
 * Holds the outcome of a subscription check: whether the check itself succeeded and whether the
 * user is subscribed.
 */
package com.tencent.flutter.service.share;

public class CheckSubscribeResult {
    boolean success;
    boolean subscribe;  // subscribe or not

    public CheckSubscribeResult(boolean success, boolean subscribe) {
        this.success = success;
        this.subscribe = subscribe;
    }
}
