/*
 * Strategy whose install call ignores its item and does nothing. The factory picks it for vivo
 * install state 1.
 */
package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

/**
 * 不执行任何操作的自动安装策略
 */
public class SilentAutoInstallStrategy implements AutoInstallStrategy {

    @Override
    public void autoInstall(DownloadItem downloadItem) {
        // Do Nothing
    }

}
