package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import app.report2.SoftInstallReportHelper;
import app.installer.vendor.VivoSystemInstaller;

import java.util.ArrayList;

/**
 * 上报安装后交给安装器处理的策略
 */
public class GridAutoInstallStrategy implements AutoInstallStrategy {

    /**
     * Vivo mode 0. A null item is ignored. The begin report uses q as the install type and the
     * grid display style. A one-item list then goes to the vivo system installer.
     */
    @Override
    public void autoInstall(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }
        SoftInstallReportHelper.reportInstallBegin(downloadItem.b, downloadItem.k, downloadItem.j, downloadItem.f, downloadItem.w,
                downloadItem.q, 0, 0, RcmReportItem.DisplayStyle.GRID,
                downloadItem.x, "", downloadItem.C, downloadItem.D, downloadItem.F, downloadItem.G);
        ArrayList<DownloadItem> items = new ArrayList<>(1);
        items.add(downloadItem);
        VivoSystemInstaller installer = new VivoSystemInstaller();
        installer.onItemsReady(items);
    }

}
