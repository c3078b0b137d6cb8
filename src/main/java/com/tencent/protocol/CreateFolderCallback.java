/*
 * Result of creating a folder: the server stamp on success, otherwise a message.
 */
package com.tencent.protocol;

public interface CreateFolderCallback {
    void onSuccess(long stamp);

    void onFail(String msg);
}
