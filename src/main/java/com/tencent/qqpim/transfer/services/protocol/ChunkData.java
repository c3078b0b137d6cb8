package com.tencent.qqpim.transfer.services.protocol;

/**
 * 接收协议中的内容
 *
 */
public class ChunkData {

    /**
     * 分片类型
     */
    public FileTypes.FileType type;

    /**
     * 数据缓存
     */
    public byte[] data;

    /**
     * 数据块偏移值
     */
    public int offset;

    /**
     * 数据缓存长度
     */
    public int length;

}
