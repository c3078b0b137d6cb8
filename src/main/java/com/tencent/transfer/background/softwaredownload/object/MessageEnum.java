/*
 * The five message kinds carried in DownloadMessage.type.
 */
package com.tencent.transfer.background.softwaredownload.object;

/**
 * 下载消息队列可接受消息的类型
 */
public enum MessageEnum {
    SET_DIR, REGISTER_LISTENER, DOWNLOAD, PAUSE, CANCEL
}
