/*
 * Mutable snapshot handed to DownloadStatusListener. status holds a StatusType code, and which
 * other fields are filled depends on it: savePath and appVersion only on a single finish, the
 * error fields only on failure.
 */
package com.tencent.wscl.wsdownloader.download;

/**
 * 下载过程的数据结构
 */
public class DownloadStatus {

    /**
     * 状态id
     */
    public int status;

    /**
     * 文件总字节数
     */
    public long totalBytes;

    /**
     * 已下载的字节数
     */
    public long downloadedBytes;

    /**
     * 应用名称
     */
    public String appName;

    /**
     * 错误码
     */
    public int errorCode = 0;

    /**
     * 错误消息
     */
    public String errorMessage = "";

    /**
     * 下载文件的保存路径
     */
    public String savePath;
    /**
     * Copied from the task only in finish statuses.
     */
    public int appVersion;

    public enum StatusType {

        STATUS_BEGIN(1), //开始
        STATUS_PROCESS(2), //过程中
        STATUS_SINGLE_FINSH(3), //单个任务完成
        STATUS_SINGLE_FAILED(4), //单个任务失败
        STATUS_ALL_FINSH(5); //所有任务完成

        /**
         * DownloadManager never sends STATUS_ALL_FINSH.
         */
        int code = 0;

        private StatusType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


}
