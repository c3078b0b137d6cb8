/*
 * Strategy that performs no install: each call writes one info log line and ignores its item,
 * including null.
 */
package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 仅打印日志，不执行安装
 */
public class LogOnlyAutoInstallStrategy implements AutoInstallStrategy {

    @Override
    public void autoInstall(DownloadItem downloadItem) {
        FileLog.logInfoByObject(this, "autoInstall, do nothing");
    }

}
