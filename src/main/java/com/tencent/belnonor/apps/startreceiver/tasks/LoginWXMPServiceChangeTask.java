/*
 * Runs one LoginContactCheckStep by calling execute, then saves a null result with false, in that
 * order, without reading mParam.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 登陆后服务号开关改变的任务
 *
 */
public class LoginWXMPServiceChangeTask extends BgTaskBase {

    public LoginWXMPServiceChangeTask(int priority, Object param) {
        super(priority, param);
    }

    public static final String TAG = LoginWXMPServiceChangeTask.class.getSimpleName();

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");

        LoginContactCheckStep checkStep = new LoginContactCheckStep();
        checkStep.execute();

        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
