package com.tencent.qqpim.transfer.services.protocol;

/**
 * 接口请求封包
 *
 */
public class RequestPacket {

    /**
     * 头部信息
     */
    public RequestInfo info;

    /**
     * 用户内容
     */
    public Object body;
}
