package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateHelper;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 应用升级缓存检测
 */
public class AppUpdateCacheTask extends BgTaskBase {
    private static final String TAG = AppUpdateCacheTask.class.getSimpleName();

    public AppUpdateCacheTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "AppUpdateCacheTask run");
        SoftUpdateHelper.checkAppUpdateCache();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // Droppable when another task waits to run, since this check reads no per-task parameter.
        return true;
    }
}
