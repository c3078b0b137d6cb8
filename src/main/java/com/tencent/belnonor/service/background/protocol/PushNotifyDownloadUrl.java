/*
 * Push message for a file download, adding title, body text, download address and file name to the
 * base message's id and sort key.
 */
package com.tencent.belnonor.service.background.protocol;

/**
 * push 文件下载消息
 */
public class PushNotifyDownloadUrl extends PushNotifyBase {

    /**
     * 消息标题
     */
    public String title = null;

    /**
     * 消息正文
     */
    public String content = null;

    /**
     * 下载url
     */
    public String url = null;

    /**
     * 文件名
     */
    public String fileName = null;

    public PushNotifyDownloadUrl() {
    }
}
