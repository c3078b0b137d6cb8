package com.tencent.wscl.wsframework.services.sys.socketserver;

public interface SocketServerObserver {
    /** Accept (4001) and failure (4002) events. */
    void onSocketConnected(SocketServerMessage resp, SocketTicket ticket);

    /** Close, error, received and sent events. */
    void onSocketServerChanged(SocketServerMessage resp);
}
