package com.tencent.wscl.wsframework.services.sys.socketclient;

public interface SocketClientObserver {
    void notifySocketClientObserver(SocketClientEvent event);
}
