/*
 * Asks the background service client to run its software update check. The task does nothing else
 * and saves no result itself.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.service.background.BackgroundServiceClient;

/**
 * 应用升级检查
 *
 */
public class CheckSoftUpdateTask extends BgTaskBase {

    public CheckSoftUpdateTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    @Override
    public void run() {
        // 应用更新
        BackgroundServiceClient.getInstance().requestCheckSoftUpdate2();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
