/*
 * Plain record of one download's URL, md5, status, attempts, size, progress, save path and pause
 * flag; status starts at NORMAL.
 */
package com.tencent.belnonor.apps.obterel.download.object;

/**
 * 下载信息
 */
public class DownloadInfo {
    public String url;          // 下载地址
    public String md5;          // 文件MD5
    public DownloadStatus status = DownloadStatus.NORMAL;
    public int attempts = 0;    // 尝试下载次数
    public long sizeBytes = 0L; // 文件字节大小
    public int progress;
    public String savePath = ""; // 文件保存路径
    public boolean paused = false; // 暂停状态
}
