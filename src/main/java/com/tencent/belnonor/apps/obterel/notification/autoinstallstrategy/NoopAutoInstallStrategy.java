/*
 * Strategy whose install call does nothing, not even logging. The factory picks it when the Oppo
 * check passes.
 */
package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

/**
 * 空操作自动安装策略
 */
public class NoopAutoInstallStrategy implements AutoInstallStrategy {

    @Override
    public void autoInstall(DownloadItem downloadItem) {
        // Do Nothing
    }

}
