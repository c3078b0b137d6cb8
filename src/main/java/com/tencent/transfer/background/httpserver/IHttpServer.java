/*
 * Caller-facing control of the embedded HTTP server: register a listener, set the state used to
 * answer peers, and call init before start and stop.
 */
package com.tencent.transfer.background.httpserver;

/**
 * @ClassName : IHttpServer
 * @Description : Http服务器
 */
public interface IHttpServer {
    void setHttpServerListener(IHttpServerListener listener);

    void setMaxReceiverNum(boolean isMaxNumLimit, int maxNum);

    void setReceiverNum(int receiverNum);

    void setIsTransfering(boolean isTransferingReject, boolean isTransfering);

    void setDeviceName(String deviceName);

    void setIsNeedComfirm(boolean isNeedComfirm);

    /**
     * inPort and deviceName go to the provider's init; the name used in replies comes from
     * setDeviceName.
     */
    void init(int inPort, String deviceName);

    void start();

    void stop();
}
