/*
 * Downloads one cloud file into DownloadPaths.DOWNLOAD_DIR under its filename and reports to an
 * IDownloadCallback. Obtaining the URL is retried up to three times after the first failure before
 * a single failure is reported. State changes are sent by start, pause and resume themselves; the
 * download listener adds only COMPLETED. The flags set by pause, resume, cancel and removeSelf
 * decide whether a URL request begins, whether a received URL becomes a task, and whether that
 * task starts.
 */
package com.tencent.cos;

import android.util.Log;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.TransferQueue;

import download.DownloadPaths;
import filedownload.DownloadListener;
import filedownload.FileDownloadTask;

/**
 * 腾讯云文件下载任务
 */
public class TencentFileDownloadTask extends BaseTask {
    /**
     * Fetches a download URL through TransferQueue, then downloads with FileDownloadTask. isPaused
     * gates both steps.
     */
    private CloudFileInfo cloudFileInfo; //云文件信息
    /**
     * May be null; every use is guarded.
     */
    private IDownloadCallback callback;
    private FileDownloadTask task;
    /**
     * Checked before each URL request and again when a URL arrives; a pause during the request
     * leaves the new task unstarted until resume.
     */
    private boolean isPaused = false;
    /**
     * True while a URL request is outstanding, so resume does not launch a second one.
     */
    private boolean isFetching = false;
    /**
     * Never cleared: once set, no further request starts and a URL that arrives later is
     * discarded.
     */
    private boolean isCancelled = false;

    private static final String TAG = "TencentFileDownloadTask";

    /**
     * The first request plus three retries, so the fourth consecutive failure reports 下载失败.
     */
    private static final int MAX_RETRY_TIME = 3;
    private int retryTime = 0; //重试次数

    /**
     * Passes FileDownloadTask events to the callback; pause and cancel are only logged, because
     * pause() already sends PAUSED and cancel sends no state.
     */
    private DownloadListener innerListener = new DownloadListener() {
        @Override
        public void onFinished(String path) {
            Log.i(TAG, "onFinished: ");
            if (callback != null) {
                callback.onStateChanged(TransferState.COMPLETED);
            }
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onProgress(float percent) {
            Log.i(TAG, "onFinished: ");
            if (callback != null) {
                // Multiplies by 100 and truncates, so 0.427 becomes 42.
                callback.onProgress((int) (percent * 100));
            }
        }

        @Override
        public void onPause() {
            Log.i(TAG, "onPause: ");
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "onCancel: ");
        }

        @Override
        public void onFailed(String e) {
            Log.i(TAG, "onFailed: " + e);
            if (callback != null) {
                callback.onFail(e);
            }
        }
    };

    public TencentFileDownloadTask(CloudFileInfo fileInfo, IDownloadCallback callback) {
        this.cloudFileInfo = fileInfo;
        this.callback = callback;
    }

    /**
     * 获取下载地址
     */
    private void fetchUrl() {
        // Skipped while paused or cancelled, which also ends a retry chain quietly, without
        // onFail.
        if (!isPaused && !isCancelled) {
            isFetching = true;
            TransferQueue.getInstance().downloadFile(cloudFileInfo, new TransferQueue.DownloadCallback() {
                @Override
                public void onSuccess(String url) {
                    Log.i("ConversionTest", "fetchUrl onSuccess: " + url);
                    isFetching = false;
                    // A cancel during the request takes priority, and no task is created.
                    if (isCancelled) {
                        return;
                    }
                    // Created even while paused so that resume can start it without requesting the
                    // URL again.
                    task = new FileDownloadTask(url, DownloadPaths.DOWNLOAD_DIR, cloudFileInfo.filename, innerListener);
                    if (!isPaused) {
                        task.start();
                    }
                    // Reset so a later request gets its full set of retries.
                    retryTime = 0;
                }

                @Override
                public void onFail(int code) {
                    Log.i("ConversionTest", "fetchUrl onFail: " + code);
                    isFetching = false;
                    if (retryTime < MAX_RETRY_TIME) {
                        retryTime++;
                        fetchUrl();
                    } else {
                        if (callback != null) {
                            callback.onFail("下载失败");
                        }
                        retryTime = 0;
                    }
                }
            });
        }
    }

    @Override
    public void start() {
        // IN_PROGRESS is reported at once, before the URL is known.
        fetchUrl();
        if (callback != null) {
            callback.onStateChanged(TransferState.IN_PROGRESS);
        }
    }

    @Override
    public void pause() {
        isPaused = true;
        if (task != null) {
            task.pause();
        }
        if (callback != null) {
            callback.onStateChanged(TransferState.PAUSED);
        }
    }

    @Override
    public void resume() {
        isPaused = false;
        if (task != null) {
            task.start();
        } else if (!isFetching) {
            // No task and no pending fetch means no URL was obtained, so the fetch is repeated.
            fetchUrl();
        }
        // Sends RESUMED_WAITING and then IN_PROGRESS, back to back and in that order.
        if (callback != null) {
            callback.onStateChanged(TransferState.RESUMED_WAITING);
        }
        if (callback != null) {
            callback.onStateChanged(TransferState.IN_PROGRESS);
        }
    }

    @Override
    public void cancel() {
        // No state change is reported to the callback on cancel.
        isCancelled = true;
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void removeSelf() {
        // Same effect as cancel.
        isCancelled = true;
        if (task != null) {
            task.cancel();
        }
    }

}
