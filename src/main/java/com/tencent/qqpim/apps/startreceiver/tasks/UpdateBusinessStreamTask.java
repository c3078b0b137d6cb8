/*
 * Calls BusinessStreamUpdater.update() on every run with no checks of its own, and answers true to
 * the discard query.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import app.update.data.BusinessStreamUpdater;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 更新业务推荐流task
 */
public class UpdateBusinessStreamTask extends BgTaskBase {
    public UpdateBusinessStreamTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        BusinessStreamUpdater.update();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
