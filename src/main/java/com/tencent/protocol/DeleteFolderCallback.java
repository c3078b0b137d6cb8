/*
 * Result of deleting a folder: plain success, otherwise a failure message.
 */
package com.tencent.protocol;

public interface DeleteFolderCallback {
    void onSuccess();
    void onFail(String msg);
}
