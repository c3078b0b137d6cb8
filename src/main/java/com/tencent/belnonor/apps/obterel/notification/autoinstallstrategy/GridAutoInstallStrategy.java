package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import app.report2.SoftInstallReportHelper;
import com.tencent.belnonor.apps.accessibilityclick.install.mannual.vivo.VivoSystemCustomInstaller;

import java.util.ArrayList;

/**
 * 上报安装后交给安装器处理的策略
 */
public class GridAutoInstallStrategy implements AutoInstallStrategy {

    /**
     * Vivo mode 0. A null item is ignored. The begin report uses retryCount as the install type and
     * the grid display style. A one-item list then goes to the vivo system installer.
     */
    @Override
    public void autoInstall(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }
        SoftInstallReportHelper.reportInstallBegin(downloadItem.packageName, downloadItem.pageTitle, downloadItem.versionCode, downloadItem.versionName, downloadItem.scene,
                downloadItem.retryCount, 0, 0, RcmReportItem.DisplayStyle.GRID,
                downloadItem.recoverMode, "", downloadItem.recommendId, downloadItem.salesId, downloadItem.extraInfo, downloadItem.reportInfo);
        ArrayList<DownloadItem> items = new ArrayList<>(1);
        items.add(downloadItem);
        VivoSystemCustomInstaller installer = new VivoSystemCustomInstaller();
        installer.installDownloadItems(items);
    }

}
