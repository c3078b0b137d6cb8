package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.SharkNetworkManager;

import app.report2.SoftUseUploadController;

/**
 * 启动sdk sharkrequest连接服务器
 */
public class BgChargingTask extends BgTaskBase {
    private static final String TAG = "BgChargingTask";

    public BgChargingTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "BgChargingTask initShark()");
        execShark();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // Never discarded for a waiting task, so each queued instance reports and updates the
        // account.
        return false;
    }

    /**
     * 初始化shark
     */
    private void execShark() {
        // 上报一次软件使用行为
        SoftUseUploadController.reportCount(32568, true);
        // SDK sharkrequest
        SharkNetworkManager.getInstance().updateAccount();
        // Runs last, after the usage count above has been recorded and the account has been
        // updated.
        SoftUseUploadManager.uploadIfAllowed();

    }
}
