/*
 * Callbacks for the start, progress against a total, status changes, cancellation and final result
 * code of an operation.
 */
package com.tencent.belnonor.sdk.apps.backup2;

public interface SoftOperationListener {
    void onCancelled();

    void onFinished(int resultCode);

    void onProgressChanged(int progress, int total);

    void onStarted();

    void onStatusChanged(int status);
}
