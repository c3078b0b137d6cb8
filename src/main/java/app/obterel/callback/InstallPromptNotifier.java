/*
 * Records a click-to-install prompt for a finished download when a remotely configured switch
 * allows it. updateTitle reads the config and checks that it is on and that the current time lies
 * between its start and end times. It then loads the stored items for the given apkMd5. At the
 * first item that meets any of the range, package or size rules, it records the completed download
 * with an install label and stops. All other callbacks are empty.
 */
package app.obterel.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.download2.CompletedDownloadRecorder;
import app.valrovo.SwitchConfigLegacy;
import app.download.callback.DownloadUiCallback;

import java.util.List;

public class InstallPromptNotifier implements DownloadUiCallback {

    @Override
    public void refreshAll() {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void updateProgressWithSize(String apkMd5, int itemPosition, long receivedSize) {
    }

    @Override
    public void updateStatusText(String apkMd5, int position, String text) {
    }

    @Override
    public void updateTitle(String packageName, String apkMd5) {
        SwitchConfigLegacy switchConfigLegacy = (SwitchConfigLegacy) ConfigStrategyFactory.getStrategy40654().getConfigData();
        long currentTimeMillis = System.currentTimeMillis();
        // 仅在配置开启且处于生效时间段内时处理
        if (switchConfigLegacy == null || !(switchConfigLegacy.startTime <= currentTimeMillis && switchConfigLegacy.endTime >= currentTimeMillis && switchConfigLegacy.switchOn)) {
            return;
        }
        // Items are looked up by file path using the apkMd5 argument; when none are found, nothing
        // is recorded.
        List<DownloadItem> downloadItemList = new DownloadInfoDao(AppContext.context).getItemsByFilePath(apkMd5);
        if (downloadItemList == null || downloadItemList.size() <= 0) {
            return;
        }
        for (DownloadItem downloadItem : downloadItemList) {
            if (downloadItem == null) {
                continue;
            }
            // Any one rule is enough. Range 2 takes every item, range 1 takes games, and a listed
            // package is taken. A minSize other than -1 takes items whose whole megabytes reach
            // it. For example, a fileSize of 157286400 gives 150, which passes a minSize of 100,
            // while 1048575 bytes truncates to 0.
            boolean condition = switchConfigLegacy.effectiveRange == 2
                    || (switchConfigLegacy.effectiveRange == 1 && downloadItem.category == DownloadItem.CATEGORY_GAME)
                    || (switchConfigLegacy.extraEffectivePkgs != null && switchConfigLegacy.extraEffectivePkgs.contains(downloadItem.packageName))
                    || (switchConfigLegacy.minSize != -1 && switchConfigLegacy.minSize <= (downloadItem.fileSize / 1024L / 1024L));
            if (!condition) {
                continue;
            }
            // Returning here gives at most one record per callback, even when several stored items
            // qualify.
            CompletedDownloadRecorder.recordCompletedDownload(apkMd5, "点击安装" + downloadItem.appName, "点击安装");
            return;
        }
    }

    @Override
    public void updateIconWithCode(String uniqCode, String apkMd5, int category) {
    }

    @Override
    public void setItemChecked(String packageName, boolean isChecked) {
    }

    @Override
    public void refreshList(List<DownloadItem> downloadList) {
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void clearView() {
    }

    @Override
    public void showBatchResult(List<DownloadItem> pathList) {
    }

    @Override
    public void removeItem(String packageName) {
    }
}
