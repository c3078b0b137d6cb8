package com.tencent.transfer.background.connect.client;

/**
 * Operations the foreground side uses to drive a socket connection to a peer. Calls return at
 * once, and outcomes arrive later through the listener set by setListener.
 */
public interface IBackgroundConnectClient {

    /**
     * 设置监听者，接收连接成功 / 失败 / 关闭通知。目前是单个监听者
     */
    public void setListener(IBackgroundConnectClientListener IBackgroundConnectClientListener);

    /**
     * 连接服务端
     */
    public void connect(String desIp, int desPort);

    /**
     * 断开和服务端的连接
     */
    public void disConnect();

    /**
     * 发送消息
     */
    void sendClientData(byte[] data);

    /**
     * 获取当前socket连接状态
     * 
     * @return 是否连接
     */
    public boolean isSocketConnected();

}
