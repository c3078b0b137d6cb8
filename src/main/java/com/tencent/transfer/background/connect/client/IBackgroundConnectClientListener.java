package com.tencent.transfer.background.connect.client;

/**
 * Callbacks the client side receives when the background reports a connection outcome; err in
 * connectFail holds an ECONNECT_ERROR_CODE value.
 */
public interface IBackgroundConnectClientListener {
    /**
     * 连接成功
     */
    void connectSucc();

    /**
     * 连接失败
     */
    void connectFail(int err, String exception);

    /**
     * 连接关闭
     * 
     * @param exception
     *            异常信息
     */
    void connectClose(String exception);
}
