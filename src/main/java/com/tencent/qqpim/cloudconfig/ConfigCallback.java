/*
 * Reports a fetched file id on success, or an error code on failure.
 */
package com.tencent.qqpim.cloudconfig;

public interface ConfigCallback {

    void onSuccess(int fileId);

    void onFailure(int errorCode);

}
