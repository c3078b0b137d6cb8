/*
 * Refreshes and then updates the SMS cleanup cache through SmsCleanupHelper, and records a result
 * with saveResult(null, false); the task answers true to the discard query.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import app.AppContext;
import sms.cleanup.SmsCleanupHelper;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

public class SmsCleanupTask extends BgTaskBase {
    public SmsCleanupTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        // The cache refresh runs before the cache update. Both take the application context.
        SmsCleanupHelper.onStart().refreshCache(AppContext.context);
        SmsCleanupHelper.onStart().updateCacheAsync2(AppContext.context);
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
