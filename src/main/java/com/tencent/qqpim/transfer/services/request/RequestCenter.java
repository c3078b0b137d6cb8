/*
 * Runs a request server. Call init with the port and connection limit before start, stop or
 * restart, and registerListener before any events arrive.
 */
package com.tencent.qqpim.transfer.services.request;

public interface RequestCenter {

    void init(int port, int maxConnections);

    void registerListener(RequestCallback listener);

    boolean start();

    boolean stop();

    boolean restart();

}
