/*
 * Delivers a file id on success, or a failure message.
 */
package com.tencent.protocol;

public interface IdCallback {
    void onSuccess(long fileId);

    void onFail(String msg);
}
