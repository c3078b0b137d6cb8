/*
 * Uploads the stored reports on a HandlerThread that each instance creates for itself. upload()
 * posts message 1, and the handler then takes UploadLock and calls MazuReporter.reportMazu. That
 * call's callback posts message 2 with arg1 set to 0 on success or 1 on failure. Message 2 deletes
 * every stored report only on success, releases the lock and quits the thread. So one instance
 * carries out at most one upload.
 */
package com.tencent.belnonor.apps.news.mazureport.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.AppContext;
import app.news.store.MazuReportStore;
import app.ids.UploadLock;
import com.tencent.wscl.wslib.platform.FileLog;
import ixrerix.MazuReporter;

public final class ReportUploader {
    private static final String logTag = "a";

    private HandlerThread handlerThread;
    private Handler handler;

    public ReportUploader() {
        initThread2();
    }

    private void initThread2() {
        FileLog.logInfo(logTag, "initThread()");
        // The timestamp keeps the name of each instance's thread distinct.
        handlerThread = new HandlerThread("upload-workthread + " + System.currentTimeMillis());
        handlerThread.start();
        // The handler is bound to the worker thread's looper, so messages 1 and 2 are handled one
        // after the other on that thread.
        handler = new ReportHandler(handlerThread.getLooper());
    }

    public void upload() {
        FileLog.logInfo(logTag, "execUpload()");
        handler.sendEmptyMessage(1);
    }


    private void doUpload() {
        FileLog.logInfo(logTag, "doExecUpload() start");

        // Whichever thread the callbacks arrive on, they post message 2 back to the handler, so
        // the deletion and the unlock run on the worker thread.
        MazuReporter.reportMazu(new MazuReporter.ReportCallback() {
            @Override
            public void onSuccess() {
                // The handler is nulled after message 2 is handled, so a callback that arrives
                // later does nothing.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.arg1 = 0;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure() {
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.arg1 = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void deleteLocalLogs() {
        FileLog.logInfo(logTag, "delete() all log");

        MazuReportStore mazuReportStore = new MazuReportStore(AppContext.context);
        mazuReportStore.deleteAll();
    }

    private final class ReportHandler extends Handler {
        ReportHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        if (UploadLock.lock()) {
                            FileLog.logInfo(logTag, "ReportHandler lock");

                            doUpload();
                        } else {
                            FileLog.logError(logTag, "lock false");
                            // When the lock was not taken, nothing is unlocked; quitting the
                            // looper just ends the worker thread.
                            getLooper().quit();
                        }
                    } catch (Exception e) {
                        FileLog.logError(logTag, "ReportHandler e = " + e.getMessage());
                        // An exception from locking or from starting the upload releases the lock
                        // and stops the thread, so no message 2 is awaited.
                        UploadLock.unlock2();
                        getLooper().quit();
                    }
                    break;

                case 2:
                    // arg1 is 0 for success, as set in onSuccess; any other value counts as a
                    // failure, and the stored reports are kept for a later upload.
                    if (msg.arg1 == 0) {
                        FileLog.logInfo(logTag, "report success");
                        //删除本地缓存的数据
                        deleteLocalLogs();
                    } else {
                        FileLog.logError(logTag, "report fail");
                    }

                    FileLog.logInfo(logTag, "ReportHandler unlock");
                    UploadLock.unlock2();

                    if (handlerThread != null) {
                        // quit() throws away any messages still pending, and the thread cannot be
                        // restarted, so this instance is finished.
                        handlerThread.quit();
                        handlerThread = null;
                    }
                    if (handler != null) {
                        handler = null;
                    }

                    break;
            }
        }
    }
}
