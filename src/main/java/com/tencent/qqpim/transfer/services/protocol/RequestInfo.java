/*
 * Header fields of an incoming request; RequestHandler routes by method and reads sessionId and
 * length. String fields start as empty strings and chunkSize as 1024*1024.
 */
package com.tencent.qqpim.transfer.services.protocol;

import com.tencent.belnonor.transfer.peer.PeerInfo;

/**
 * 请求信息,协议头部信息字段
 *
 */
public class RequestInfo {

    /**
     * 会话id
     */
    public String sessionId = "";

    /**
     * 请求类型
     */
    public RequestMethod method;

    /**
     * 文件名称
     */
    public String fileName = "";

    /**
     * 文件路径
     */
    public String filePath = "";

    /**
     * 分片大小
     */
    public int chunkSize = 1024*1024;

    /**
     * 分片编号
     */
    public int offset;

    /**
     * 分片个数
     */
    public int length;

    /**
     * 文件md5
     */
    public String fileMd5 = "";

    /**
     * 文件标识
     */
    public int flags;

    /**
     * 平台类型
     */
    public PlatformType platform;

    /**
     * 由PeerInfo进行转化
     * @param peerInfo
     * @return
     */
    public static RequestInfo fromTransferInfo(PeerInfo peerInfo) {
        // Copies peer fields into header fields of a different meaning: name to fileName, ip to
        // sessionId, model to filePath, pairInfo to platform, platform to flags and imei to
        // fileMd5. method is left null.
        RequestInfo info = new RequestInfo();
        info.fileName = peerInfo.name;
        info.platform = peerInfo.pairInfo;
        info.sessionId = peerInfo.ip;
        info.filePath = peerInfo.model;
        info.flags = peerInfo.platform;
        info.fileMd5 = peerInfo.imei;
        return info;
    }
}
