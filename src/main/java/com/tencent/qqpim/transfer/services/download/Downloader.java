/*
 * Contract for a downloader: set splitting and a listener, add tasks, then start background
 * downloads and stop them.
 */
package com.tencent.qqpim.transfer.services.download;

/**
 * 本类主要负责下载文件或者缩略图
 * 
 */
public interface Downloader {
    
    /**
     * partSize is the maximum byte length of each piece when enabled is true.
     */
    public void setSplitConfig(boolean enabled, int partSize);
    /**
     * 设置下载进度监听器
     * 
     * @param listener
     */
    public void setListener(DownloadListener2 listener);
    
    /**
     * 添加下载任务
     * 
     * @param task
     */
    public void addTask(DownloadTask task);
    
    /**
     * 启动下载中心
     */
    public void start();
    
    /**
     * 停止下载中心
     */
    public void stop();
    
}
