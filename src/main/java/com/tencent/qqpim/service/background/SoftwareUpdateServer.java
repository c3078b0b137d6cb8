/*
 * Runs software download tasks for msg.what 8200, either at once on a new TaskScheduler or queued
 * on a WifiAutoTaskCtrl for Wi-Fi. An immediate request first removes any equal task from the
 * Wi-Fi queue and records itself as currentTask. A stop request cancels currentTask.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.service.background.model.DownloadTaskInfo;
import com.tencent.qqpim.service.background.realize.WifiAutoTaskCtrl;
import com.tencent.qqpim.service.background.task.BackgroundTask;
import com.tencent.qqpim.service.background.task.SoftwareUpdateTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

public class SoftwareUpdateServer extends BaseBackServer {

    private WifiAutoTaskCtrl wifiTaskCtrl;
    /**
     * Holds the latest immediate task only; Wi-Fi tasks are never stored here, so a stop request
     * does not reach them.
     */
    private BackgroundTask currentTask;

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 8200) {
            switch (msg.arg1) {
                case 1:
                    Logger.i("SoftwareUpdateServer", "MSG_DOWNLOAD_IMMEDIATELY");//立即执行
                    addImmediatelyTask2(new SoftwareUpdateTask((DownloadTaskInfo) msg.obj));
                    break;
                case 2:
                    Logger.i("SoftwareUpdateServer", "MSG_DOWNLOAD_WHEN_HAS_WIFI");//wifi下执行
                    DownloadTaskInfo taskInfo = (DownloadTaskInfo) msg.obj;
                    SoftwareUpdateTask task = new SoftwareUpdateTask(taskInfo);
                    task.setAutoDownload(true);
                    task.setNotificationEnabled(false);
                    // Wi-Fi tasks download automatically with notifications off, and the
                    // completion notice follows the request's autoRetry flag.
                    task.setCompletionNotifyEnabled(taskInfo.autoRetry);
                    addWifiTask(task);
                    break;
                case 3:
                    Logger.i("SoftwareUpdateServer", "MSG_STOP_DOWNLOAD");//立即取消
                    stopCurrentTask();
                    break;
            }
        }
    }

    private void addImmediatelyTask2(BackgroundTask task) {
        /**
         * 立即执行的任务再加入前，如果存在wifi列队中，就需要删除
         */
        try {
            if (wifiTaskCtrl != null) {
                if (wifiTaskCtrl.hasTask(task)) {
                    Logger.i("SoftwareUpdateServer", "addImmediatelyTask() exist");
                    wifiTaskCtrl.removeTask(task);
                }
            }
        } catch (Exception e) {
            // If the Wi-Fi check throws, the controller is replaced with a new one and the
            // immediate task still runs.
            wifiTaskCtrl = new WifiAutoTaskCtrl(ContextHolder.context);
            e.printStackTrace();
        }
        // Each immediate task gets its own scheduler, and currentTask is overwritten, so only the
        // newest immediate task can be stopped.
        TaskScheduler scheduler = new TaskScheduler();
        currentTask = task;
        scheduler.runTask(task);
    }

    private void addWifiTask(BackgroundTask task) {
        if (wifiTaskCtrl == null) {
            wifiTaskCtrl = new WifiAutoTaskCtrl(ContextHolder.context);
        }
        wifiTaskCtrl.addTask(task);
    }

    private void stopCurrentTask() {
        // Only a repeatable task is cancelled; with a non-repeatable task or none at all, stop
        // does nothing.
        if (currentTask != null && currentTask.isRepeatable()) {
            currentTask.onCancel();
        }
    }

}
