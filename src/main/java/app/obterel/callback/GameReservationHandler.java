/*
 * On a title update, moves every visible task recovered from the game-reservation scene back into
 * the active download list. Each such item is counted and flagged in shared preferences. It is
 * then reset to position 0 with visible and autoInstall set, sent to the background service, and
 * moved from the finished set to all items. The callback's own arguments are not used, and all
 * other callbacks are empty.
 */
package app.obterel.callback;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import app.download.callback.DownloadUiCallback;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 游戏预定品类下载成功处理<br />
 */
public class GameReservationHandler implements DownloadUiCallback {
    @Override
    public void refreshAll() {

    }

    @Override
    public void showMessage(String filePath) {

    }

    @Override
    public void updateProgressWithSize(String apkMd5, int itemPosition, long receivedSize) {

    }

    @Override
    public void updateStatusText(String apkMd5, int position, String text) {

    }

    @Override
    public void updateTitle(String packageName, String apkMd5) {
        for (DownloadItem downloadItem : DownloadCenter.getInstance().getVisibleTasks()) {
            if (downloadItem.recoverMode == ObterelEntryScene.GAME_RESERVATION) {
                SoftUseUploadController.reportCount(33485,false);
                // The key holds the item's apkMd5, which is the value GameReportListener looks up
                // when its message arrives.
                SharedPrefsSettings.getInstance().putBoolean("GAME:"+downloadItem.apkMd5,true);
                // Position 0 is one of the positions InstallDialogLauncher treats as pending when
                // it decides whether all downloads have finished.
                downloadItem.position = 0;
                downloadItem.visible = true;
                downloadItem.autoInstall = true;
                List<DownloadItem> list = new ArrayList<>();
                list.add(downloadItem);
                // Each matching task is sent in its own new single-item list, so several reserved
                // items mean several requests.
                BackgroundServiceClient.getInstance().requestUpdateDownloadInfo2(list);

                DownloadCenter.getInstance().removeFromFinished(downloadItem);
                DownloadCenter.getInstance().addToAllItems(downloadItem);
            }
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
