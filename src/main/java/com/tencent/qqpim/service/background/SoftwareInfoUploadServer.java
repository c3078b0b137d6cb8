/*
 * Turns upload events received with msg.what 8193 into SoftwareUseInfoUploadTask operations queued
 * on one TaskScheduler. The server stops once the app has exited and the queue is idle. APP_START
 * and APP_EXIT only toggle appExited and queue no task. On APP_EXIT the stop happens at once if
 * the scheduler is idle; otherwise the scheduler's onIdle callback stops the server later.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.qqpim.service.background.model.UploadEvent;
import com.tencent.qqpim.service.background.task.SoftwareUseInfoUploadTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 后台持续上传用户软件使用情况
 *
 */
public class SoftwareInfoUploadServer extends BaseBackServer {
    private TaskScheduler uploader;
    /**
     * True between APP_EXIT and the next APP_START; onIdle reads it to decide whether to stop.
     */
    private boolean appExited;

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 8193) {
            Logger.i("SoftwareInfoUploadServer", "handleForegroundMessage() msg = " + msg.arg1);
            if (uploader == null) {
                // Created on the first 8193 message and then reused, so all tasks share one queue.
                uploader = new TaskScheduler();
                uploader.setCallback(uploadCallback);
            }

            UploadEvent event = null;

            // A payload of another type throws here and is printed; event stays null and the
            // message is ignored.
            try {
                event = (UploadEvent) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (event != null && event.getType() != null) {
                SoftwareUseInfoUploadTask task = new SoftwareUseInfoUploadTask();

                switch (event.getType()) {
                case ADD:
                    task.setOperation(SoftwareUseInfoUploadTask.Operation.ADD);
                    break;
                case UPDATE:
                    task.setOperation(SoftwareUseInfoUploadTask.Operation.UPDATE);
                    break;
                case DEL:
                    task.setOperation(SoftwareUseInfoUploadTask.Operation.DEL);
                    break;
                case UPLOAD:
                    task.setOperation(SoftwareUseInfoUploadTask.Operation.UPLOAD);
                    break;
                case UPLOAD_OLD_VERSION:
                    task.setOperation(SoftwareUseInfoUploadTask.Operation.UPLOAD_OLD_VERSION);
                    break;
                case APP_START:
                    appExited = false;
                    return;
                case APP_EXIT:
                    appExited = true;
                    if (uploader != null && uploader.isIdle()) {
                        notifyServerStopped();
                    }
                    return;
                }

                task.setEntity(event.getPayload());
                uploader.addTask(task);
            }
        }
    }

    /**
     * Handles an APP_EXIT that arrived while uploads were still running by deferring the stop
     * until the scheduler drains.
     */
    private final TaskScheduler.Callback uploadCallback = new TaskScheduler.Callback() {
        @Override
        public void onIdle() {
            if (appExited) {
                notifyServerStopped();
            }
        }
    };
}
