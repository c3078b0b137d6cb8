/*
 * Flushes ReportManager when run and does no other work. canDiscardIfHaveTaskWaitingForRun returns
 * false.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.elmezo.ReportManager;

public class NordeBexReportTask extends BgTaskBase {

    public NordeBexReportTask(int batchId, Object param) {
        super(batchId, param);
    }

    @Override
    public void run() {
        ReportManager.getInstance().flush();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // !!! 如果任务耗时比较长，或无法接受可丢弃性，请返回false
        return false;
    }
}
