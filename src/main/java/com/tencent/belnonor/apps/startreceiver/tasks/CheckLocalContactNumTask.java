/*
 * Counts local contacts and saves the count as the task result. When the permission limit says
 * checks should not run, the count stays 0 and 0 is still saved, so a skipped check and an empty
 * address book store the same value.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.AppContext;

import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 查询本地通讯录数目
 *
 */
public class CheckLocalContactNumTask extends BgTaskBase {

    public static final String TAG = "CheckLocalContactNumTask";

    public CheckLocalContactNumTask(int taskType, Object taskData) {
        super(taskType, taskData);
        FileLog.logInfo(TAG, "CheckLocalContactNumTask");
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        int count = 0;
        if (!PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
            count = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
        }
        FileLog.logInfo(TAG, "count=" + count);
        saveResult(count, false);
    }


    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // Returns true, so this task reports itself as one that may be dropped while another task
        // waits to run.
        return true;
    }

}
