/*
 * Gets transfer progress counts; isRecv marks the receiving direction.
 */
package com.tencent.qqpim.transfer.services.net.http.client;

public interface HttpProgressListener {

    void onProgress(boolean isRecv, int progress, int total);
}
