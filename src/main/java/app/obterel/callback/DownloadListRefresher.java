/*
 * Keeps the shortcut list in step with the download list. A message, a list refresh and a batch
 * result all funnel into one private method. That method re-reads the visible tasks and pushes
 * them to the shortcut dispatcher on a background executor. The callback arguments are ignored, so
 * each refresh works from the download center's current state rather than from what the event
 * carried. The remaining callbacks do nothing.
 */
package app.obterel.callback;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import executor.BackgroundExecutor;
import app.shortcut2.ShortcutDispatcher;
import app.download.callback.DownloadUiCallback;

import java.util.List;

/**
 * @description 下载列表变化后在后台刷新快捷列表<br />
 */
public class DownloadListRefresher implements DownloadUiCallback {

    @Override
    public void refreshAll() {

    }

    @Override
    public void showMessage(String message) {
        refreshDownloadList();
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
        refreshDownloadList();
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void clearView() {

    }

    @Override
    public void showBatchResult(List<DownloadItem> pathList) {
        refreshDownloadList();
    }

    /**
     * 重置快捷列表<br />
     */
    private void refreshDownloadList() {
        // The visible tasks are read inside the runnable, so they reflect the state when the
        // background job runs, not when the callback fired.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ShortcutDispatcher.updateShortcuts(DownloadCenter.getInstance().getVisibleTasks());
            }
        });
    }

    @Override
    public void removeItem(String packageName) {

    }
}
