/*
 * Outcome with no payload: success, or a failure message.
 */
package com.tencent.protocol;

public interface ResultCallback {
    void onSuccess();

    void onFail(String msg);
}
