package com.tencent.wscl.wsframework.services.sys.socketserver;

import java.net.Socket;

/**
 * Names one accepted connection of the socket server.
 */
public class SocketTicket {
    final Socket socket;
    final int id;

    SocketTicket(Socket socket, int id) {
        this.socket = socket;
        this.id = id;
    }

    public String getRemoteAddress() {
        return socket.getInetAddress() == null ? null : socket.getInetAddress().getHostAddress();
    }

    @Override
    public String toString() {
        return "SocketTicket" + id;
    }
}
