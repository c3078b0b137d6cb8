/*
 * Queues a CurrentAppTask for each type 8209 message, with arg1 choosing the action the task is
 * given.
 */
package com.tencent.belnonor.service.background;

import android.os.Message;

import app.install.report2.CurrentAppTask;
import app.install.report2.TaskQueue;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

/**
 * 当前应用的检查动作（版本升级）
 */
class CurrentAppCheckServer extends BackgroundServer {

    CurrentAppCheckServer() {
        // Field initialisers run before a constructor body, so taskRunner already exists here even
        // though it is declared further down. Its callback is set to null.
        taskRunner.setCallback(null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (null == msg) {
            return;
        }
        switch (msg.what) {
            case 8209: {
                FileLog.logInfo("CurrentAppCheckServer", "handleForegroundMessage() msg = " + msg.arg1);
                CurrentAppTask task = new CurrentAppTask();
                // arg1 1 selects CHECK and 2 selects UPLOAD. Any other value leaves the task's
                // default action, and the task is still queued.
                switch (msg.arg1) {
                case 1:
                    task.setAction(CurrentAppTask.CurrentAppAction.CHECK);
                    break;
                case 2:
                    task.setAction(CurrentAppTask.CurrentAppAction.UPLOAD);
                    break;
                default:
                    break;
                }
                taskRunner.enqueue(task);
                break;
            }
        }
    }

    private TaskQueue taskRunner = new TaskQueue();

}
