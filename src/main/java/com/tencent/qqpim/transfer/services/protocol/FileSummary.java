/*
 * Plain holder for a file count, a total and an md5 string.
 */
package com.tencent.qqpim.transfer.services.protocol;

/**
 * 文件数量和md5
 */
public class FileSummary {

    /**
     * 文件数量
     */
    public int count;

    /**
     * 文件md5
     */
    public String md5;

    public int total;
}
