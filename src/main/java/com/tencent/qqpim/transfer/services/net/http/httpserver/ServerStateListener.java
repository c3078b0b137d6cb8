/*
 * Notified when the server starts on a port, stops, or fails.
 */
package com.tencent.qqpim.transfer.services.net.http.httpserver;

/**
 * 服务器状态监听
 */
public interface ServerStateListener {
    void onStarted(int port);
    void onStopped();
    void onError(Exception e);
}
