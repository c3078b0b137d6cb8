package com.tencent.wscl.wsframework.services.sys.socketclient;

/**
 * One event of the socket client: type 3001 connected, 3002 connect failed, 3003 data received,
 * 3005 error, 3006 data sent, 4096 closed. data is the frame received or sent.
 */
public class SocketClientEvent {
    public int type;
    public int errCode;
    public String exception;
    public byte[] data;
}
