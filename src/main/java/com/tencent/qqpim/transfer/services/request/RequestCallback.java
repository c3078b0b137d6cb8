/*
 * Receives decoded requests, plus the server's start (with its port), stop and error events.
 */
package com.tencent.qqpim.transfer.services.request;

public interface RequestCallback {

    void onRequest(PendingRequest mgr);

    void onStopped();

    void onStarted(int port);

    void onError(Exception e);

}
