package com.tencent.transfer.apps.connect.client;

/**
 * 客户端与对端连接的接口，传输过程中的所有消息参见 IConnectClientListener
 */
interface IConnectClient {

    /**
     * 连接服务器
     */
    boolean connToServer(String ip, int port);

    /**
     * 向服务器发送数据
     * 
     * @param data 数据
     */
    void sendData(byte[] data);

    /**
     * 断开
     */
    void disConnect();

}
