package com.tencent.qqpim.transfer.services.protocol;

/**
 * 单个条目
 *
 */
public class FileEntry {

    /**
     * 文件名称
     */
    public String name;

    /**
     * 文件大小
     */
    public int size;

    /**
     * 文件类型
     */
    public FileTypes.FileType type;

    /**
     * 文件路径（md5）
     */
    public String path;
}
