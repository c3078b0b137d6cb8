/*
 * Reports a statistic whenever an item in the download list is checked or unchecked; all other
 * callbacks are no-ops. setItemChecked looks the item up among visible and finished tasks. If it
 * is found, the method sends the item's package name, file size, downloaded size and new checked
 * state as string parameters with the fixed code 33705.
 */
package app.obterel.callback;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import app.download.callback.DownloadUiCallback;
import app.report2.SoftUseUploadController;

import java.util.List;

/**
 * @description 下载列表勾选状态统计<br />
 */
public class DownloadStatListener implements DownloadUiCallback {
    @Override
    public void refreshAll() {}

    @Override
    public void showMessage(String message) {}

    @Override
    public void updateProgressWithSize(String filePath, int status, long receivedSize) {}

    @Override
    public void updateStatusText(String apkMd5, int itemPosition, String text) {}

    @Override
    public void updateTitle(String apkMd5, String filePath) {}

    @Override
    public void updateIconWithCode(String apkMd5, String packageName, int category) {}

    @Override
    public void setItemChecked(String packageName, boolean isChecked) {
        // Nothing is reported when the lookup finds no item, so a checked-state change for an
        // unknown key is dropped without any output.
        DownloadItem item = findItem(packageName);
        if (item != null) {
            SoftUseUploadController.reportStringParams(
                    33705, false,
                    item.packageName, String.valueOf(item.fileSize), String.valueOf(item.downloadedSize), String.valueOf(isChecked)
            );
        }
    }

    /**
     * 在下载列表和已完成列表中查找对应的下载对象<br />
     */
    private static DownloadItem findItem(String packageName) {
        // The packageName argument is matched against each item's apkMd5, visible tasks first and
        // then finished items, and the first match wins. A null or empty finished list leaves only
        // the visible tasks to search.
        List<DownloadItem> allTask = DownloadCenter.getInstance().getVisibleTasks();
        List<DownloadItem> copyList = DownloadCenter.getInstance().getFinishedItems();
        if (copyList != null && copyList.size() > 0) {
            allTask.addAll(copyList);
        }
        for (DownloadItem item : allTask) {
            if (item.apkMd5.equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void refreshList(List<DownloadItem> downloadList) {}

    @Override
    public void setLoading(boolean isLoading) {}

    @Override
    public void clearView() {}

    @Override
    public void showBatchResult(List<DownloadItem> pathList) {}

    @Override
    public void removeItem(String filePath) {}
}
