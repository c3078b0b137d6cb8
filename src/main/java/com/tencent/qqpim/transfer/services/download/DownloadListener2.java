/*
 * Callback interface through which the downloader reports progress percentages and the final
 * success or failure of each task.
 */
package com.tencent.qqpim.transfer.services.download;

/**
 * 下载进度监听器
 * 
 * 
 */
public interface DownloadListener2 {
    
    /**
     * 下载进度
     * 
     * @param progressPercent
     * @param task
     */
    public void onProgress(int progressPercent, DownloadTask task);

    public void onResult(boolean result, DownloadTask task);
}
