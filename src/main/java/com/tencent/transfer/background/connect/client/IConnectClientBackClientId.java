package com.tencent.transfer.background.connect.client;

/**
 * Codes placed in Message.arg1 for requests from ConnectClientBackClient to
 * ConnectClientBackServer; their values must stay distinct.
 */
interface IConnectClientBackClientId {

    /** 和服务端连接 */
    static final int CONNECT = 3;

    /** 与服务端断开 */
    static final int DISCONNECT = 4;

    /** 发送数据 */
    static final int SEND_CLIENT_DATA = 6;

    /** 检查socket的连接通道是否已经关闭 */
    static final int IS_SOCKET_CONNECTED = 5;
}
