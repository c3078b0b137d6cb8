/*
 * Logs and runs BindMobileReportTask, then reports a null result marked unsuccessful to the
 * observer, if one is set. The flag is fixed and does not reflect how the report went. It answers
 * false to canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import app.startup2.BindMobileReportTask;

/**
 * 登录后，上报联系人等信息
 *
 */
public class BgReportProfileTask extends BgTaskBase {

    public static final String TAG = "BgReportProfileTask";

    public BgReportProfileTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        new BindMobileReportTask().execute();
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
