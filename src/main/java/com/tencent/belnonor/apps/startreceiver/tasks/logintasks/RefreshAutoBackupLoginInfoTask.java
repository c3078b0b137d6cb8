/*
 * Regenerates the auto-backup account info, but only while AutoBackupManager reports being in its
 * backup period and an account is logged in. Otherwise it only logs. No result is ever passed to
 * an observer.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;

/**
 * 自动备份刷新登录态
 *
 */
public class RefreshAutoBackupLoginInfoTask extends BgTaskBase {
    private static final String TAG = "RefreshAutoBackupLoginInfoTask";

    public RefreshAutoBackupLoginInfoTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "RefreshAutoBackupLoginInfoTask RUN");
        // The period is checked first, so the account is looked up only during the backup period.
        if (AutoBackupManager.isInBackupPeriod() && AccountApiProvider.getAccount().isLogined()) {
            FileLog.logInfo(TAG, "refresh auto backup account info");
            AutoBackupManager.generateAccountInfo();
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
