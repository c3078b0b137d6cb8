package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

/**
 * 自动安装策略接口
 */
public interface AutoInstallStrategy {

    /**
     * 自动安装
     *
     * @param downloadItem 下载项
     */
    void autoInstall(DownloadItem downloadItem);

}
