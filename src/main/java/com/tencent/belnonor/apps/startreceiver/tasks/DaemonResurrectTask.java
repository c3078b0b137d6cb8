/*
 * Starts the keep-alive resurrector unless the current time in seconds falls inside a stored
 * start/end window. When both stored values are 0, there is no window and it always starts. After
 * a successful start, a null result is saved. A failure is printed, logged and passed to
 * CrashReport, and no result is saved.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.AppContext;

import daemon.DaemonResurrector;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.common.galrodor.business.daemon.GalroDorDaemonObsv;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * 保活启动
 */
public class DaemonResurrectTask extends BgTaskBase {
    public DaemonResurrectTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    @Override
    public void run() {
        int startTimeInt;
        int endTimeInt;
        // Locks on GalroDorDaemonObsv.class so the two reads are not interleaved with writers that
        // take the same lock.
        synchronized (GalroDorDaemonObsv.class) {
            startTimeInt = SharedPrefsSettings.getInstance().getInt("C_C_N_D_S_T", 0);
            endTimeInt = SharedPrefsSettings.getInstance().getInt("C_C_N_D_E_T", 0);
        }

        long curTime = System.currentTimeMillis();
        // Converted to whole seconds so it can be compared with the stored values. The int cast
        // holds only until the seconds count passes Integer.MAX_VALUE.
        curTime = curTime / 1000;
        int curTimeInt = (int) curTime;
        if (0 == startTimeInt && 0 == endTimeInt) {
            //启动
            try {
                DaemonResurrector.resurrect(AppContext.context);
                // saveResult follows resurrect, so an exception from resurrect skips it.
                saveResult(null, false);
            } catch (Exception e) {
                e.printStackTrace();
                FileLog.logError(DaemonResurrectTask.class.getSimpleName(), e.toString());
                CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
            }
        } else {
            // Trace: with the window 1000..2000, it starts at 999 or 2001 but not at 1000, 1500 or
            // 2000, since both bounds belong to the quiet period. If only one value is 0, as with
            // start 0 and end 2000, every time up to 2000 is skipped.
            if (curTimeInt < startTimeInt) {
                //启动
                try {
                    DaemonResurrector.resurrect(AppContext.context);
                    saveResult(null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLog.logError(DaemonResurrectTask.class.getSimpleName(), e.toString());
                    CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
                }
            } else if (curTimeInt > endTimeInt) {
                //启动
                try {
                    DaemonResurrector.resurrect(AppContext.context);
                    saveResult(null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLog.logError(DaemonResurrectTask.class.getSimpleName(), e.toString());
                    CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
                }
            }
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
