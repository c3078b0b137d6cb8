/*
 * Takes messages whose what is 8207 and whose obj is a SoftInstallReportOperateTaskObject, and
 * turns ADD, CHECK and UPDATE_INSTALLER operations into InstallReportTask objects enqueued on a
 * TaskQueue built on first use. APP_START and APP_EXIT only set the appExited flag, which the
 * queue's idle callback shares. After an exit, sendRegisterAck goes out at once if notifyIfIdle
 * returns true, or later from onIdle.
 */
package com.tencent.belnonor.service.background;

import android.os.Message;

import app.install.report2.InstallReportTask;
import app.install.report2.TaskQueue;

import com.tencent.belnonor.service.background.obj.SoftInstallReportOperateTaskObject;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wslib.platform.FileLog;

public class ObteRelUsageUploadServer extends BackgroundServer {
    private boolean appExited;
    private TaskQueue dbManager;
    private final TaskQueue.Callback foregroundListener = new TaskQueue.Callback() {
        @Override
        public void onIdle() {
            if (appExited) ObteRelUsageUploadServer.this.sendRegisterAck();
        }
    };
    @Override
    public void handleMessage(Message msg) {
        if (null == msg || msg.what != 8207) {
            return;
        }
        FileLog.logInfo("ObteRelUsageUploadServer", "install_log handleForegroundMessage() msg = " + msg.arg1);

        // Built before the operation is read, so even an APP_START or APP_EXIT message creates the
        // queue.
        if (dbManager == null) {
            dbManager = new TaskQueue();
            dbManager.setCallback(foregroundListener);
        }
        SoftInstallReportOperateTaskObject task;
        try {
            // An obj of another type makes the cast throw, and the message is then dropped like
            // one without a task.
            task = (SoftInstallReportOperateTaskObject)msg.obj;
        }catch (Exception e) {
            e.printStackTrace();
            task = null;
        }

        if(task == null || task.getOperation() == null) return;

        InstallReportTask ac = new InstallReportTask();

        switch (task.getOperation()) {
            case ADD: ac.setAction(InstallReportTask.ActionType.ADD); break;
            case APP_START: appExited = false; return;
            case APP_EXIT:
                appExited = true;
                if (dbManager!= null && dbManager.notifyIfIdle()) sendRegisterAck();
                return;
            case CHECK: ac.setAction(InstallReportTask.ActionType.CHECK); break;
            case UPDATE_INSTALLER: ac.setAction(InstallReportTask.ActionType.UPDATE_INSTALLER); break;
        }
        // Only ADD, CHECK and UPDATE_INSTALLER reach here, each with its action
        // set.
        ac.setInstallEntity(task.getEntity());
        dbManager.enqueue(ac);


    }


}
