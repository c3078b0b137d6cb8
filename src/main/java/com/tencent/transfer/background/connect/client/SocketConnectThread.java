package com.tencent.transfer.background.connect.client;

import com.tencent.wscl.common.util.LogUtil;

/**
 * Runs one ConnectClient.connToServer call off the message-handling thread for
 * ConnectClientBackServer, using the ip and port given at creation.
 */
final class SocketConnectThread extends Thread {

    private String ip = null;
    private int port = 0;
    final ConnectClientBackServer server;

    SocketConnectThread(ConnectClientBackServer server, String ip, int port) {
        super();
        this.server = server;
        LogUtil.i("ConnectClientBackServer", "SocketConnectThread create.");
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void run() {
        LogUtil.i("ConnectClientBackServer", "SocketConnectThread run ip:" + ip);
        if (server.mConnect != null) {
            // The returned flag is only logged here and is not sent on to the client.
            boolean ret = server.mConnect.connToServer(ip, port);
            LogUtil.i("ConnectClientBackServer", "SocketConnectThread connToServer " + ret);
        }
    }
}
