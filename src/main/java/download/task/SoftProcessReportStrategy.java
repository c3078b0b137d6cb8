/*
 * Reports install-stage events to ObteRelUsageReporter, and for reportable items also to
 * SalesReporter and BehaviorReporter. Path-ready and install-failed only act on items with
 * needReport set and downloadType other than 1, and send a type code (3 or 5) that is reused for
 * the sales entity and the behavior record. Install start clears the ObteRel records, while
 * install success and cancel add a record for any item, using DownloadSceneMapper for the scene
 * code.
 */
package download.task;

import app.download.callback.InstallCallback;
import app.download.helper.DownloadSceneMapper;
import app.pelnevio.SalesUsageConverter;
import app.report2.ObteRelUsageReporter;
import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.wscl.wslib.platform.FileLog;
import report2.BehaviorReporter;
import brarero.BehaviorRecord;
import sales.alliance.SalesReporter;

/**
 * 安装过程的数据上报
 *
 */
public class SoftProcessReportStrategy implements InstallCallback {
    @Override
    public void onInstallPathReady(DownloadItem downloadItem, String string) {
        // This log line runs for every item, before the reportability gate.
        FileLog.logInfo("SoftProcessReportStrategy", "上报下载成功" + downloadItem.packageName + ":" + downloadItem.businessId);
        if (downloadItem.needReport &&
                downloadItem.downloadType != 1) {
            FileLog.logInfo("NormalBusiness", "商业化上报:"+downloadItem.appName);
            // The update check comes first, so a game update reports subcode 2, not the game
            // subcode 3; subcode 1 is left for non-game new installs.
            if (downloadItem.isUpdate
                    || downloadItem.scene == DownloadScene.OBTEREL_MOST_USEFUL_UPDATE) {
                ObteRelUsageReporter.addObteRelItemWithCounts(3, 2, downloadItem.appName,
                        downloadItem.packageName, downloadItem.versionName, downloadItem.versionCode,
                        downloadItem.iconUrl, (downloadItem.category == DownloadItem.CATEGORY_GAME), false, downloadItem.fileSize, string, downloadItem.channel, String.valueOf(downloadItem.sourceType),
                        downloadItem.businessId, downloadItem.extraInfo, downloadItem.recommendId, downloadItem.position, downloadItem.adId, downloadItem.adPosition,
                        daysBetween(downloadItem.createTime, downloadItem.finishTime));
            }
            else {
                if ((downloadItem.category == DownloadItem.CATEGORY_GAME)) {
                    ObteRelUsageReporter.addObteRelItemWithCounts(3, 3, downloadItem.appName,
                            downloadItem.packageName, downloadItem.versionName, downloadItem.versionCode,
                            downloadItem.iconUrl, (downloadItem.category == DownloadItem.CATEGORY_GAME), false, downloadItem.fileSize, string, downloadItem.channel, String.valueOf(downloadItem.sourceType),
                            downloadItem.businessId, downloadItem.extraInfo, downloadItem.recommendId, downloadItem.position, downloadItem.adId, downloadItem.adPosition,
                            daysBetween(downloadItem.createTime, downloadItem.finishTime));
                } else {
                    ObteRelUsageReporter.addObteRelItemWithCounts(3, 1, downloadItem.appName,
                            downloadItem.packageName, downloadItem.versionName, downloadItem.versionCode,
                            downloadItem.iconUrl, (downloadItem.category == DownloadItem.CATEGORY_GAME), false, downloadItem.fileSize, string, downloadItem.channel, String.valueOf(downloadItem.sourceType),
                            downloadItem.businessId, downloadItem.extraInfo, downloadItem.recommendId, downloadItem.position, downloadItem.adId, downloadItem.adPosition,
                            daysBetween(downloadItem.createTime, downloadItem.finishTime));
                }
            }
            // The converted entity's type and fail fields are overwritten after conversion, so the
            // sales record always carries 3 and false on this path.
            SalesUsageInfoEntity entity = SalesUsageConverter
                    .fromDownloadItem(downloadItem);
            entity.type = 3;
            entity.fail = false;
            SalesReporter.getInstance().reportSales(entity);
            // The behavior record uses the same code 3 and the current wall-clock time, not the
            // item's finish time.
            BehaviorReporter.report(new BehaviorRecord(3, downloadItem.packageName,
                    System.currentTimeMillis()));
        }
    }

    /**
     * Whole days between two millisecond timestamps, truncated toward zero: 36 hours gives 1, and
     * a finish time before the create time gives a negative or zero result.
     */
    private int daysBetween(long from, long to) {
        return (int)((to - from) / (24 * 60 * 60 * 1000));
    }

    @Override
    public void onInstallFailed(DownloadItem downloadItem, int typeID,
                                String failMessage, String path) {
        if (downloadItem.needReport && downloadItem.downloadType != 1) {
            // Subcode 1 for new installs and 2 for updates; unlike path-ready, there is no
            // separate game subcode here.
            int sceneCode = 1;
            if (downloadItem.isUpdate || downloadItem.scene == DownloadScene.OBTEREL_MOST_USEFUL_UPDATE) {
                sceneCode = 2;
            }
            // Failures use addObteRelItem with the failure flag true and the given path, without
            // the ad fields or day count that path-ready sends.
            ObteRelUsageReporter.addObteRelItem(5, sceneCode, downloadItem.appName,
                    downloadItem.packageName, downloadItem.versionName, downloadItem.versionCode,
                    downloadItem.iconUrl, (downloadItem.category == DownloadItem.CATEGORY_GAME), true, downloadItem.fileSize, path, downloadItem.channel, String.valueOf(downloadItem.sourceType),
                    downloadItem.businessId, downloadItem.extraInfo, downloadItem.recommendId, downloadItem.position);
            SalesUsageInfoEntity entity = SalesUsageConverter
                    .fromDownloadItem(downloadItem);
            entity.type = 5;
            entity.fail = true;
            SalesReporter.getInstance().reportSales(entity);
            BehaviorReporter.report(new BehaviorRecord(5, downloadItem.packageName,
                    System.currentTimeMillis()));
        }
    }

    @Override
    public void onInstallStart() {
        // Clears the ObteRel records kept by ObteRelUsageReporter when an install starts.
        ObteRelUsageReporter.clearObteRel();
    }

    @Override
    public void onInstallSuccess(DownloadItem downloadItem) {
        // Sent for every item, with no needReport or downloadType check; the scene code comes from
        // DownloadSceneMapper rather than the update/game choice above.
        ObteRelUsageReporter.addObteRelItem(2,
                DownloadSceneMapper.getSceneCode(downloadItem.scene), downloadItem.appName,
                downloadItem.packageName, downloadItem.versionName, downloadItem.versionCode,
                downloadItem.iconUrl, (downloadItem.category == DownloadItem.CATEGORY_GAME), false, downloadItem.fileSize, downloadItem.versionName, downloadItem.channel,
                String.valueOf(downloadItem.sourceType), downloadItem.businessId, downloadItem.extraInfo, downloadItem.recommendId, downloadItem.position);
    }

    @Override
    public void onInstallCancelled(DownloadItem downloadItem) {
        // Sent for every item, with the same arguments as install success but type code 1.
        ObteRelUsageReporter.addObteRelItem(1,
                DownloadSceneMapper.getSceneCode(downloadItem.scene), downloadItem.appName,
                downloadItem.packageName, downloadItem.versionName, downloadItem.versionCode,
                downloadItem.iconUrl, (downloadItem.category == DownloadItem.CATEGORY_GAME), false, downloadItem.fileSize, downloadItem.versionName, downloadItem.channel,
                String.valueOf(downloadItem.sourceType), downloadItem.businessId, downloadItem.extraInfo, downloadItem.recommendId, downloadItem.position);
    }
}
