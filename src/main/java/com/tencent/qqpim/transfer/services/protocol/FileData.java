package com.tencent.qqpim.transfer.services.protocol;

/**
 * 单个文件
 *
 */
public class FileData {

    /**
     * 文件md5
     */
    public String md5;

    /**
     * 文件类型
     */
    public FileTypes.FileType type;

    /**
     * 文件内容
     */
    public byte[] content;
}
