/*
 * Configures and runs an HTTP server: set the port and listeners, then start and stop it.
 */
package com.tencent.qqpim.transfer.services.net.http.httpserver;

public interface HttpServerController {
    void setPort(int port, int fileNum);

    void setRequestListener(RequestListener l);

    void setStateListener(ServerStateListener l);

    boolean start();

    void stop();
}
