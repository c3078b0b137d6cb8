/*
 * A plain mutable message: its type plus two untyped payloads.
 */
package com.tencent.transfer.background.softwaredownload.object;

/**
 * 下载消息队列中的消息
 */
public class DownloadMessage {
    public MessageEnum type;
    public Object object1;
    public Object object2;
}
