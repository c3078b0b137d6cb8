/*
 * Tells DailyUsageIdentifier that login succeeded. Unlike the other login tasks in this package,
 * it returns true from canDiscardIfHaveTaskWaitingForRun, and it never calls saveResult.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

import app.newuser.DailyUsageIdentifier;

/**
 * 登录成功后用户类型判断
 *
 */
public class UserTypeCheckAfterLoginTask extends BgTaskBase {

    public UserTypeCheckAfterLoginTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        DailyUsageIdentifier.getInstance().onLoginSucceeded();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
