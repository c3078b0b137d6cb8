package com.tencent.qqpim.transfer.services.protocol;

/**
 * 文件描述信息
 *
 */
public class FileDescription {

    /**
     * 文件md5
     */
    public String path;

    /**
     * 文件名称
     */
    public String name;

    /**
     * 文件大小
     */
    public int size;

    /**
     * 标识
     *
     */
    public int flags;

}
