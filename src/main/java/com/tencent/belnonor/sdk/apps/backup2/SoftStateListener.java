/*
 * Same callbacks as SoftOperationListener except onCancelled: start, progress, status and result.
 */
package com.tencent.belnonor.sdk.apps.backup2;

public interface SoftStateListener {
    void onFinished(int resultCode);

    void onProgressChanged(int progress, int total);

    void onStarted();

    void onStatusChanged(int status);
}
