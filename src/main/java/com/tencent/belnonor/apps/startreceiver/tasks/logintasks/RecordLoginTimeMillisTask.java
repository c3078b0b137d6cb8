/*
 * Stores the current time in milliseconds under LOGIN_TIME_MILLIS in shared preferences. It never
 * calls saveResult, so an observer receives nothing.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

/**
 * 存储登录的时间
 *
 */
public class RecordLoginTimeMillisTask extends BgTaskBase {

    public static final String TAG = "RecordLoginTimeMillisTask";

    public RecordLoginTimeMillisTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        SharedPrefsSettings.getInstance().putLong("LOGIN_TIME_MILLIS", System.currentTimeMillis());
        // The clock is read a second time for the log, so the logged value can be slightly later
        // than the stored one.
        FileLog.logInfo(TAG, "run:" + System.currentTimeMillis());
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
