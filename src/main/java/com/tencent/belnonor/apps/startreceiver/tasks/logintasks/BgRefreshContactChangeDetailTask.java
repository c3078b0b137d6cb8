/*
 * Only runs LocalContactRefreshTask. It never calls saveResult, so an observer set on it receives
 * no result. It answers false to canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

import app.startup2.LocalContactRefreshTask;

/**
 * 刷新通讯录数据
 *
 */
public class BgRefreshContactChangeDetailTask extends BgTaskBase {
    public BgRefreshContactChangeDetailTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        new LocalContactRefreshTask().execute();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
