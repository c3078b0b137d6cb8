package com.tencent.wscl.wsdownloader.download;

/**
 * 状态监听器
 */
public interface DownloadStatusListener {
    /**
     * 状态被回调
     */
    void onStatus(DownloadStatus status);
}
