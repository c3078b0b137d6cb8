/*
 * Runs a file scan and report through a new FileScanReporter on each run; the task keeps no state
 * and answers true to the discard query.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

import app.filescan.FileScanReporter;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 手机数据统计上报task
 */
public class ReportUserDataTask extends BgTaskBase {
    /**
     * Log lines from this task appear under this string rather than under the class name.
     */
    private static final String TAG = "CheckDoctorShortcutTask";

    public ReportUserDataTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG,"CheckDoctorShortcutTask run");
        FileScanReporter fileScanReporter = new FileScanReporter();
        fileScanReporter.scanAndReport();
    }
}
