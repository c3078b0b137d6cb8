package com.tencent.belnonor.apps.startreceiver.tasks;

import android.Manifest;
import android.os.Bundle;

import account.AccountInfo2;

import app.model3.CollectResult;

import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 通讯录变更任务
 */
public class CheckLocalContactChangeTask extends BgTaskBase {
    public static final String TAG = CheckLocalContactChangeTask.class.getSimpleName();

    public CheckLocalContactChangeTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        boolean needDetail = false;
        // needDetail is read only from a Bundle param and defaults to false. It is only logged.
        if (mParam != null && mParam instanceof Bundle) {
            needDetail = ((Bundle) mParam).getBoolean("needDetail", false);
        }
        FileLog.logInfo(TAG, "needDetail=" + needDetail);

        AccountInfo2 accountInfo = AccountInfo2.getInstance();

        //受限或无通讯录读取权限时跳过通讯录变化检查步骤
        if (PermissionCheckLimit.shouldNotCheckAndRunLimit() || !PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS)) {
            saveResult(new CollectResult(), false);
            return;
        }

        CollectResult change = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1, accountInfo.toProto().account, true, true);
        FileLog.logInfo(TAG, "change=" + change);
        saveResult(change, false);
    }
}
