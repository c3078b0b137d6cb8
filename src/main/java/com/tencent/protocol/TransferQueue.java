/*
 * Runs cloud file actions on top of TencentFileApi: loading a preview URL, polling until a preview
 * URL is ready, fetching a download URL and rolling a file back. The load, download and rollback
 * requests are posted to the background executor. downloadWithRetry is not; it polls
 * checkPreviewUrl up to 30 times, waiting a second after each -29 reply and reporting progress per
 * attempt. A static FREE/RUNNING/NEEDSTOP state guarded by stateLock lets stopDownload end that
 * polling at its next attempt. Successful preview paths set uploadedTencentFile = 1 on the
 * matching entry in FileOperateRepo's list and post a CloudFileRef event, and a successful
 * rollback sets it back to 0.
 */
package com.tencent.protocol;

import executor.BackgroundExecutor;
import model.CloudFileRef;
import org.greenrobot.eventbus.EventBus;

public class TransferQueue {

    /**
     * Lazily created singleton; the field is volatile so the double-checked creation in
     * getInstance publishes a fully built object.
     */
    private static volatile TransferQueue instance;
    /**
     * Static, so one polling state serves the whole process; every read and write of it happens
     * under stateLock.
     */
    private static volatile DownloadState state = DownloadState.FREE; //下载状态
    /**
     * Guards state; because it is an instance field, that guard holds only while every caller goes
     * through the single instance.
     */
    private Object stateLock = new Object(); //下载状态lock,主要针对state

    private enum DownloadState {
        FREE, RUNNING, NEEDSTOP //空闲,运行中,需要停止
    }

    public static TransferQueue getInstance() {
        if (instance == null) {
            synchronized (TransferQueue.class) {
                if (instance == null) {
                    instance = new TransferQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the preview URL on the background executor. On success the repository entry equal to
     * file, if present, is marked 1, a CloudFileRef is posted, and the callback gets the URL and
     * then progress 1.0. Failure codes go to onFail2 unchanged.
     */
    public void loadPreviewUrl(final CloudFileInfo file, final ProgressCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                new TencentFileApi().getPreviewUrl(file.toShareItem(), file.shareRequestItem, new TencentFileApi.PreviewUrlCallback() {
                    @Override
                    public void onFail(int code) {
                        if (callback != null) {
                            callback.onFail2(code);
                        }
                    }

                    @Override
                    public void onSuccess(String url) {
                        // indexOf returns -1 when the file is not in the repository list; in that
                        // case only the event and the callbacks run.
                        int index = FileOperateRepo.getInstance().getAllFiles().indexOf(file);
                        if (index != -1) {
                            FileOperateRepo.getInstance().getAllFiles().get(index).uploadedTencentFile = 1;
                        }
                        EventBus.getDefault().post(new CloudFileRef(file));
                        if (callback != null) {
                            callback.onSuccess2(url);
                        }
                        if (callback != null) {
                            callback.onProgress(1.0f);
                        }
                    }
                });
            }
        });
    }

    /**
     * Counts the attempts in the current polling run; it is reset to 0 on every terminal outcome:
     * success, a non-retry failure, a stop, or running out of attempts.
     */
    public static int retryCount = 0;

    /**
     * 停止下载
     */
    public void stopDownload() {
        // Only a running poll is flagged; in FREE state the request is ignored, so it cannot
        // cancel a poll that starts later.
        synchronized (stateLock) {
            //同步代码
            if (state == DownloadState.RUNNING) {
                state = DownloadState.NEEDSTOP;
            }
        }
    }

    /**
     * Each call is one attempt. A pending stop first ends the run with onFail2(1002); otherwise
     * the state becomes RUNNING. Attempts 1 to 30 report progress and call checkPreviewUrl, and a
     * -29 reply sleeps for 1 s and calls this method again, so retries chain through callbacks
     * rather than a loop. The 31st call finds retryCount at 30 and ends with onFail2(1001).
     */
    public synchronized void downloadWithRetry(final CloudFileInfo file, final ProgressCallback callback) {

        synchronized (stateLock) {
            //同步代码
            if (state == DownloadState.NEEDSTOP) {
                state = DownloadState.FREE;
                retryCount = 0;
                if (callback != null) {
                    callback.onFail2(1002);
                }
                return;
            }
            state = DownloadState.RUNNING;
        }

        if (retryCount < 30) {
            ++retryCount;
            if (callback != null) {
                // Progress rises by 1/30 per attempt: the 3rd attempt reports 3/30 = 0.1, and the
                // 30th reports 1.0.
                callback.onProgress(retryCount * (1 / 30.f));
            }
            new TencentFileApi().checkPreviewUrl(file.toShareItem(), file.shareRequestItem, new TencentFileApi.CheckUrlCallback() {
                @Override
                public void onFail(int code) {
                    if (code == -29) {
                        // wait a second, then try again
                        try {
                            // The sleep runs on whichever thread delivers this callback and blocks
                            // that thread for a second before the next attempt.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Re-entering the method passes through the stop check again, which is
                        // where a stopDownload request takes effect.
                        downloadWithRetry(file, callback);
                    } else {
                        // Any code other than -29 ends the run: the callback hears it first, then
                        // the counter and state are reset.
                        if (callback != null) {
                            callback.onFail2(code);
                        }
                        retryCount = 0;
                        synchronized (stateLock) {
                            //同步代码
                            state = DownloadState.FREE;
                        }
                    }
                }

                @Override
                public void onSuccess(String url) {

                    // Marks the repository entry as in loadPreviewUrl; here the callback receives
                    // progress 1.0 before the URL, the reverse of that method's order.
                    int index = FileOperateRepo.getInstance().getAllFiles().indexOf(file);
                    if (index != -1) {
                        FileOperateRepo.getInstance().getAllFiles().get(index).uploadedTencentFile = 1;
                    }

                    EventBus.getDefault().post(new CloudFileRef(file));

                    if (callback != null) {
                        callback.onProgress(1.0f);
                    }
                    if (callback != null) {
                        callback.onSuccess2(url);
                    }
                    retryCount = 0;

                    synchronized (stateLock) {
                        //同步代码
                        state = DownloadState.FREE;
                    }
                }
            });
        } else {
            // Attempt budget spent: the state is freed and the counter reset before 1001 is
            // reported, so a new call starts a fresh run of 30.
            synchronized (stateLock) {
                //同步代码
                state = DownloadState.FREE;
            }
            retryCount = 0;
            if (callback != null) {
                callback.onFail2(1001);
            }
        }
    }

    /*
        向服务器发起下载请求并接收下载链接
     */
    public void downloadFile(final CloudFileInfo file, final DownloadCallback callback) {
        // Runs on the background executor and only relays the URL or the code; unlike the preview
        // paths, it touches neither the repository list nor the event bus.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                new TencentFileApi().downloadFile(file.toShareItem(), file.shareRequestItem, new TencentFileApi.DownloadCallback() {
                    @Override
                    public void onFail(int code) {
                        if (callback != null) {
                            callback.onFail(code);
                        }
                    }

                    @Override
                    public void onSuccess(String url) {
                        if (callback != null) {
                            callback.onSuccess(url);
                        }
                    }
                });
            }
        });
    }

    /**
     * 还原文件
     *
     * @param file     待操作的文件
     * @param callback 回调
     */
    public void rollbackFile(final CloudFileInfo file, final RestoreCallback callback) {
        // Rolls the file back on the background executor. On success the callback receives the
        // same file object first, and only afterwards is the matching repository entry's flag
        // reset to 0, so a callback that reads the repository still sees the old value.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                new TencentFileApi().rollbackFile(file.toShareItem(), file.shareRequestItem, new TencentFileApi.RollbackCallback() {
                    @Override
                    public void onFail(int code) {
                        if (callback != null) {
                            callback.onFail3(code);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess3(file);
                        }
                        //操作回云文件列表,更新列表
                        int index = FileOperateRepo.getInstance().getAllFiles().indexOf(file);
                        if (index != -1) {
                            FileOperateRepo.getInstance().getAllFiles().get(index).uploadedTencentFile = 0;
                        }
                    }
                });
            }
        });
    }

    /**
     * onSuccess2 receives the URL and onProgress a fraction from 0 to 1. onFail2 receives a server
     * code or -1, 1001 after 30 attempts, or 1002 after a stop.
     */
    public interface ProgressCallback {
        void onSuccess2(String url);

        void onProgress(float progress);

        void onFail2(int code);
    }

    /**
     * Shaped like TencentFileApi.DownloadCallback but a separate type; it receives the download
     * URL or the raw failure code.
     */
    public interface DownloadCallback {
        void onSuccess(String url);

        void onFail(int code);
    }

    /**
     * Success hands back the rolled-back file itself; failure gives the server code, or -1 for a
     * transport or null-reply failure.
     */
    public interface RestoreCallback {
        void onSuccess3(CloudFileInfo file);

        void onFail3(int code);
    }
}
