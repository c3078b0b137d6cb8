/*
 * Result of modifying a folder: the server stamp on success, otherwise a message.
 */
package com.tencent.protocol;

public interface ModifyFolderCallback {
    void onSuccess(long stamp);

    void onFail(String msg);
}
