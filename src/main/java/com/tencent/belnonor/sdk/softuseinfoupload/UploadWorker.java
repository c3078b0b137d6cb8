/*
 * Runs one upload on a dedicated HandlerThread driven by two messages. Message 1 takes UploadLock
 * and calls SoftUseInfoUploader.uploadSoftUse. Message 2 carries the result code back from the
 * callback. A result of 8193 clears all stored logs through SoftUseInfoDao; any other code leaves
 * them in place. After a result, the lock is released, the thread quits and the handler is
 * cleared, so each instance serves one upload.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.AppContext;
import app.ids.SoftUseInfoUploader;
import app.ids.UploadLock;

import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoDao;
import com.tencent.wscl.wslib.platform.FileLog;

public final class UploadWorker {
    private final static String TAG = "d";
    private HandlerThread thread;
    private Handler handler;

    public UploadWorker() {
        initThread();
    }

    private void initThread() {
        FileLog.logInfo(TAG, "initThread()");
        // The timestamp suffix gives each worker's thread a distinct name.
        thread = new HandlerThread("upload-workthread" + " + " + System.currentTimeMillis());
        thread.start();
        handler = new ReportHandler(thread.getLooper());
    }

    public void execUpload() {
        FileLog.logInfo(TAG, "execUpload()");
        // Only posts message 1; the upload itself starts on the worker thread.
        handler.sendEmptyMessage(1);
    }

    private void doExecUpload() {
        FileLog.logInfo(TAG, "wtf " + "doExecUpload() start");
        SoftUseInfoUploader.uploadSoftUse(new ResultCallback() {
            @Override
            public void onResult(int errCode) {
                FileLog.logInfo(TAG, "wtf " + "doExecUpload() callback errCode = " + errCode);
                // Sending the result back through the handler keeps log deletion and unlocking on
                // the worker thread, whichever thread runs the callback.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = errCode;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void deleteLogs() {
        FileLog.logInfo(TAG, "delete() all log");
        new SoftUseInfoDao(AppContext.context).clearLogs();
    }

    private final class ReportHandler extends Handler {
        ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    try {
                        // When the lock is not obtained, the worker quits without uploading. It
                        // does not unlock, since it holds nothing.
                        boolean lock = UploadLock.lock();
                        if (lock) {
                            FileLog.logInfo(TAG, "ReportHandler lock");
                            doExecUpload();
                        } else {
                            FileLog.logError(TAG, "lock false");
                            thread.quit();
                        }
                    } catch (Exception e) {
                        FileLog.logError(TAG, "ReportHandler e = " + e.getMessage());
                        // Unlock here because no result message will follow to release the lock.
                        UploadLock.unlock2();
                        thread.quit();
                    }
                }
                break;

                case 2: {
                    // Only 8193 counts as success. For example, a result of 0 logs a failure and
                    // keeps the stored logs.
                    if (msg.arg1 == 8193) {
                        FileLog.logInfo(TAG, "report success");
                        deleteLogs();
                    } else {
                        FileLog.logError(TAG, "report fail");
                    }
                    FileLog.logInfo(TAG, "ReportHandler unlock");
                    // Unlocks on both outcomes so the service's ADD and UPDATE writes, which take
                    // the same lock, can proceed.
                    UploadLock.unlock2();

                    // Quitting the looper ends the HandlerThread, and the cleared fields mark the
                    // worker as finished.
                    if (thread != null) {
                        thread.quit();
                        thread = null;
                    }
                    if (handler != null) {
                        handler = null;
                    }
                }
                break;
            }
        }
    }
}
