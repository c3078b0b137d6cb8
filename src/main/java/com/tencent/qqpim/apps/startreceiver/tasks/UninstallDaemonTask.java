/*
 * Starts the uninstall daemon through BackgroundServiceClient, but only when
 * PrivacyDialogActivity.hasAllowed() returns true; otherwise run does nothing.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 卸载守护service
 */
public class UninstallDaemonTask extends BgTaskBase {

    public UninstallDaemonTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        // Checked on every run, so the daemon is started on the first run after hasAllowed turns
        // true.
        if(PrivacyDialogActivity.hasAllowed()) {
            // 启动卸载守护进程
            BackgroundServiceClient.getInstance().startUninstallDaemon2(false);
        }
    }
}
