/*
 * Pairs a TransferHeader with an untyped body, as the protocol carries them.
 */
package com.tencent.qqpim.transfer.services.protocol;

/**
 * 头部 + body 传输协议
 *
 */
public class HeaderPacket {

    public TransferHeader header;

    public Object body;

}
