/*
 * Callback contract for reading a status, receiving status text and reporting errors.
 */
package com.tencent.qqpim.sdk.h.callback;

public interface StatusCallback {
    String getStatus();

 void onStatusText(String s);

    void onError(Throwable error);
}
