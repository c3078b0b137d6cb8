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
        // onStart runs before the cache update. Both take the application context.
        SmsCleanupHelper.getInstance().onStart(AppContext.context);
        SmsCleanupHelper.getInstance().updateCacheAsync2(AppContext.context);
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
