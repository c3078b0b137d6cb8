/*
 * Converts between protocol objects and raw bytes. encodeRequest builds a request body from
 * RequestInfo, and encodeHelloBody builds a hello body from a TransferHeader the caller fills in.
 * The two decode methods parse received buffers into packets.
 */
package com.tencent.qqpim.transfer.services.codec;

import com.tencent.qqpim.transfer.services.protocol.HeaderPacket;
import com.tencent.qqpim.transfer.services.protocol.RequestInfo;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.protocol.RequestPacket;
import com.tencent.qqpim.transfer.services.protocol.TransferHeader;

public interface PacketCodec {

    // 生成请求数据
    byte[] encodeRequest(RequestMethod method, RequestInfo requestInfo, Object data);

    /**
     * The caller supplies the header directly rather than a RequestInfo; replyHeartbeat uses this
     * to answer a hello with its own name and ip.
     */
    byte[] encodeHelloBody(RequestMethod method, TransferHeader header, Object data);

    RequestPacket decodeHeader(byte[] buf);

    // 解析返回数据
    HeaderPacket decodeResponse(byte[] buf, RequestMethod method);

}
