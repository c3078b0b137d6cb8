package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

import app.startup2.PelbeRenLoginStateTask;

/**
 * 通知硬盘清理登录状态变化
 *
 */
public class BgNotificationPelbeRenLoginStateTask extends BgTaskBase {
    /**
     * Runs PelbeRenLoginStateTask. saveResult is never called, so a set observer receives
     * nothing.
     */
    public BgNotificationPelbeRenLoginStateTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        new PelbeRenLoginStateTask().execute();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
