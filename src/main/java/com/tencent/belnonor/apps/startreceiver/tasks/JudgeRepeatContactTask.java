/*
 * Starts a DoctorUtil contact scan and returns at once. The listener later clears RunningState,
 * and when a result arrives it also records whether merge candidates were found and saves the task
 * result.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

import callback2.OnMergeContactLoadListener;
import healthcheck.DoctorUtil;
import doctor.stats.RunningState;

public class JudgeRepeatContactTask extends BgTaskBase {

    private static final String TAG = "JudgeRepeatContactTask";

    public JudgeRepeatContactTask(int priority, Object param) {
        super(priority, param);
    }

    @Override
    public void run() {

        // Both callbacks clear the running flag, so it is reset by whichever of them is called.
        DoctorUtil.startDoctorScan(new OnMergeContactLoadListener() {
            @Override
            public void onLoadMergeContactFinish() {
                RunningState.setRunning(false);
            }

            @Override
            public void hasMergeContact(boolean hasMergeContact) {
                FileLog.logDebug(TAG, "BootReceiver hasMerge = " + hasMergeContact);
                RunningState.setRunning(false);
                DoctorUtil.setHasRepeatContact(hasMergeContact);
                // 保存结果
                saveResult(null, false);
            }
        });
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
