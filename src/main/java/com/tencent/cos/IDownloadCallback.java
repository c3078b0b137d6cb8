/*
 * Receives progress in whole percent, state changes, success and failure of a download task.
 */
package com.tencent.cos;

import com.tencent.cos.xml.transfer.TransferState;

/**
 * 下载任务回调接口
 */
public interface IDownloadCallback {
    /**
     * 下载进度回调
     */
    void onProgress(int percent);

    void onStateChanged(TransferState state);

    /**
     * 下载成功回调
     */
    void onSuccess();

    /**
     * 下载失败回调
     */
    void onFail(String errMsg);
}
