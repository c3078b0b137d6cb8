/*
 * Starts the software lock service with the application context, but only when the app lock is
 * enabled; otherwise run does nothing. It answers false to the discard query.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;

import app.AppContext;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 程序锁RECEIVER
 */
public class SoftLockTask extends BgTaskBase {
    public SoftLockTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {
        if(SoftwareLockLogic.getInstance().isAppLockEnabled()) {
            SoftwareLockLogic.getInstance().startSoftLockService(AppContext.context);
        }
    }
}
