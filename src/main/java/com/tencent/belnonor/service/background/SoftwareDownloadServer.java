/*
 * Handles type 8200 messages carrying SoftwareUpdateArgs. arg1 1 runs a download task at once,
 * arg1 2 hands a task to WifiAutoTaskCtrl for automatic download, and arg1 3 stops the task last
 * started at once. An immediate task first withdraws any matching task held by the Wi-Fi
 * controller.
 */
package com.tencent.belnonor.service.background;

import android.os.Message;

import app.AppContext;
import app.install.report2.ServiceTask;
import app.install.report2.SoftwareUpdateTask;
import app.install.report2.TaskQueue;

import com.tencent.belnonor.service.background.obj.SoftwareUpdateArgs;
import com.tencent.qqpim.service.background.realize.WifiAutoTaskCtrl;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

/**
 *  软件下载任务服务
 */
public class SoftwareDownloadServer extends BackgroundServer {

    /**
     * Created when addWifiTask first needs it, or by addImmediateTask when its check throws.
     */
    private WifiAutoTaskCtrl wifiTaskCtrl;

    /**
     * Only immediate tasks are recorded here, so a stop request has no effect on Wi-Fi tasks.
     */
    private ServiceTask currentTask;

    @Override
    public void handleMessage(Message msg) {

        if (msg == null) {
            return;
        }

        switch (msg.what) {
        case 8200:
            switch (msg.arg1) {
            case 1:
                FileLog.logInfo("SoftwareUpdateServer", "MSG_DOWNLOAD_IMMEDIATELY");
                // msg.obj must be a SoftwareUpdateArgs; any other type fails the cast.
                SoftwareUpdateArgs args = (SoftwareUpdateArgs) msg.obj;
                SoftwareUpdateTask t = new SoftwareUpdateTask(args);
                addImmediateTask(t);
                break;
            case 2:
                FileLog.logInfo("SoftwareUpdateServer", "MSG_DOWNLOAD_WHEN_HAS_WIFI");
                SoftwareUpdateArgs args1 = (SoftwareUpdateArgs) msg.obj;
                SoftwareUpdateTask t1 = new SoftwareUpdateTask(args1);
                // Wi-Fi tasks run with notifications off, and notify on completion only when
                // forceUpdate is set.
                t1.setAutoDownload(true);
                t1.setNotifyEnabled(false);
                t1.setNotifyOnFinish(args1.forceUpdate);
                addWifiTask(t1);
                break;
            case 3:
                FileLog.logInfo("SoftwareUpdateServer", "MSG_STOP_DOWNLOAD");
                stopDownload();
                break;

            }
            break;
        }
        
    }

    /**
     * 加入即时任务
     */
    private void addImmediateTask(ServiceTask task) {
        try{
            // With no controller yet there is nothing to withdraw, so the lookup is skipped.
            boolean inWifiTask = wifiTaskCtrl != null && wifiTaskCtrl.hasTask(task);
            if (inWifiTask) {
                FileLog.logInfo("SoftwareUpdateServer", "addImmediatelyTask() exist");
                wifiTaskCtrl.removeTask2(task);
            }
        }catch (Exception e){
            // Any exception replaces the controller with a new one, and the immediate task still
            // runs afterwards.
            wifiTaskCtrl = new WifiAutoTaskCtrl(AppContext.context);
            e.printStackTrace();
        }
    
        // add to queue
        TaskQueue taskQueue = new TaskQueue();
        currentTask = task;
        taskQueue.execute(task);

    }

    /**
     * 加入 WIFI全自动 任务
     */
    private void addWifiTask(ServiceTask task) {
        if (wifiTaskCtrl == null) {
            wifiTaskCtrl = new WifiAutoTaskCtrl(AppContext.context);
        }
        wifiTaskCtrl.addTask(task);
    }

    /**
     * 停止下载
     */
	private void stopDownload() {
		// Stops only when a task exists and shouldRun returns true; otherwise the request does
		// nothing.
		if (currentTask != null && currentTask.shouldRun()) {
			currentTask.onStop();
		}
	}
}
