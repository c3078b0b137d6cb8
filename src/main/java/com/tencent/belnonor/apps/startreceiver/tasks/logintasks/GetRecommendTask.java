/*
 * Reports a null result marked unsuccessful first and only then runs ContactSyncTask, so the
 * observer is notified before the sync starts.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

import app.startup2.ContactSyncTask;

public class GetRecommendTask extends BgTaskBase {

    public GetRecommendTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        saveResult(null, false);
        new ContactSyncTask().execute();

    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
