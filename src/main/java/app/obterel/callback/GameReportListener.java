/*
 * Counts a completed reserved-game download. showMessage builds a preference key from the GAME:
 * prefix and the given path, and reports a count under code 33487 when the stored flag is true.
 * GameReservationHandler writes the flag under the same prefix plus an item's apkMd5, so the two
 * only line up when the string passed here is that apkMd5. Every other callback is empty.
 */
package app.obterel.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import app.download.callback.DownloadUiCallback;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.List;

/**
 * @description 预约游戏的统计回调<br />
 */
public class GameReportListener implements DownloadUiCallback {
    @Override
    public void refreshAll() {}

    @Override
    public void showMessage(String filePath) {
        // A missing key reads as false, so downloads that were never flagged are not counted.
        boolean isGame = SharedPrefsSettings.getInstance().getBoolean("GAME:" + filePath, false);
        if (isGame) {
            SoftUseUploadController.reportCount(33487,false);
        }
    }

    @Override
    public void updateProgressWithSize(String apkMd5, int itemPosition, long receivedSize) {

    }

    @Override
    public void updateStatusText(String apkMd5, int position, String text) {

    }

    @Override
    public void updateTitle(String packageName, String apkMd5) {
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
    public void removeItem(String filePath) {

    }
}
