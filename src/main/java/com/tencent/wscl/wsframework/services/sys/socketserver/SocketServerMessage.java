package com.tencent.wscl.wsframework.services.sys.socketserver;

/**
 * One event of the socket server: msgType 4001 connection accepted, 4002 listening or accepting
 * failed, 4003 connection closed, 4004 receive error, 4005 data received, 3006 data sent.
 */
public class SocketServerMessage {
    public int msgType;
    public int errCode;
    public String exception;
    public byte[] data;
}
