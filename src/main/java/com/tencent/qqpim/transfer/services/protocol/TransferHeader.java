/*
 * Header encoded into replies; RequestHandler sends it either with default fields or carrying the
 * peer's name and ip.
 */
package com.tencent.qqpim.transfer.services.protocol;

import com.tencent.belnonor.transfer.peer.PeerInfo;

/**
 * 文件中转信息，头部
 *
 */
public class TransferHeader {

    /**
     * 会话Id
     */
    public String sessionId = "";

    /**
     * md5
     */
    public String fileMd5 = "";

    /**
     * 文件名称
     */
    public String fileName = "";

    /**
     * 分片大小
     */
    public int chunkSize = 1024*1024;

    /**
     * 分片偏移
     */
    public int count;

    /**
     * 分片总数
     */
    public int total;

    /**
     * 类型转换
     */
    public static TransferHeader fromTransferInfo(PeerInfo peerInfo) {
        // Maps the peer's name to fileMd5, ip to fileName and port to total. sessionId stays
        // empty, count stays 0 and chunkSize stays 1024*1024.
        TransferHeader requestInfo = new TransferHeader();
        requestInfo.fileMd5 = peerInfo.name;
        requestInfo.fileName = peerInfo.ip;
        requestInfo.total = peerInfo.port;
        return requestInfo;
    }
}
