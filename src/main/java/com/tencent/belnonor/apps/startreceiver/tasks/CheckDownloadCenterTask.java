package com.tencent.belnonor.apps.startreceiver.tasks;

import account.AccountApiProvider;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;

import java.util.List;

import prefs.SharedPrefsSettings;

import app.report2.SoftUseUploadController;

/**
 * 软件下载相关的，放在一起
 */
public class CheckDownloadCenterTask extends BgTaskBase {

    public CheckDownloadCenterTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        // Read before the scan. The install reminder shows only when authorized.
        boolean hasLogin = AccountApiProvider.getAccount().isLogined();
        DownloadCenter downloadCenter = DownloadCenter.getInstance();
        List<DownloadItem> downloadTasks = downloadCenter.getVisibleTasks();
        int needInstallCount = 0;
        if (downloadTasks != null && downloadTasks.size() > 0) {
            DownloadStatus downloadStatus;
            for (DownloadItem downloadItem : downloadTasks) {
                downloadStatus = downloadItem.status;
                // Each visible item adds one count for its status. Only FINISH items add to
                // needInstallCount.
                if (downloadStatus == DownloadStatus.FINISH) {
                    SoftUseUploadController.reportCount(32494, false);
                    needInstallCount++;
                } else if (downloadStatus == DownloadStatus.FAIL) {
                    SoftUseUploadController.reportCount(32495, false);
                } else if (downloadStatus == DownloadStatus.RUNNING
                        || downloadStatus == DownloadStatus.WAITING
                        || downloadStatus == DownloadStatus.START) {
                    SoftUseUploadController.reportCount(32492, false);
                } else if (downloadStatus == DownloadStatus.PAUSE) {
                    // Pause reason 3 has its own report id. Other pauses share an id with unlisted
                    // statuses.
                    if (downloadItem.position == 3) {
                        SoftUseUploadController.reportCount(32496, false);
                    } else {
                        SoftUseUploadController.reportCount(32493, false);
                    }
                } else {
                    SoftUseUploadController.reportCount(32493, false);
                }
            }

            // 提醒安装的通知, 每日一次
            long lastShowNeedInstallNotificationTime = SharedPrefsSettings.getInstance()
                    .getLong("LAST_TIME_SHOW_NEED_INSTALL_NOTIFICATION", 0L);
            if (needInstallCount > 0) {
                // 86400000 ms is 24 hours. With the stored default of 0, the first reminder shows
                // at once.
                if (System.currentTimeMillis()
                        - lastShowNeedInstallNotificationTime > 86400000L
                        && hasLogin) {
                    // 只有登陆时才弹出
                    SoftUseUploadController.reportCount(35314, false);
                    // The timestamp is written before the notification, so a repeat run within a
                    // day skips it.
                    SharedPrefsSettings.getInstance().putLong(
                            "LAST_TIME_SHOW_NEED_INSTALL_NOTIFICATION", System.currentTimeMillis());
                    ObterelNotifier.getInstance().notifyDailyInstallReminder();
                }
            }
        }
        // A null result is saved even when the download list is null or empty.
        saveResult(null, false);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
