/*
 * Response byte buffer: write fills it, read returns its contents, and flush and close are
 * separate steps.
 */
package com.tencent.qqpim.transfer.services.net.http.httpserver;

public interface ResponseBuffer {
    /**
     * 填充内容
     *
     * @param source 响应内容
     */
    void write(byte[] source);

    /**
     * 获取填充内容
     */
    byte[] read();

    void close();

    void flush();
}
