/*
 * Drives download notifications after downloads finish. A message posts a finished notification,
 * and a loading change updates the list notification. A title update flags finished
 * game-reservation tasks. When the accessibility guide may be shown, it also notifies about the
 * item whose apkMd5 matches the packageName argument. Each call creates a new DownloadNotifier,
 * and the other callbacks are empty.
 */
package app.obterel.callback;

import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import download.task.DownloadNotifier;
import app.download.callback.DownloadUiCallback;

import java.util.List;

/**
 * @description 下载完成之后的处理方式<br />
 */
public class PostDownloadHandler implements DownloadUiCallback {

    @Override
    public void refreshAll() {

    }

    @Override
    public void showMessage(String message) {
        new DownloadNotifier().notifyFinished(true);
    }

    @Override
    public void updateProgressWithSize(String apkMd5, int itemPosition, long receivedSize) {

    }

    @Override
    public void updateStatusText(String apkMd5, int position, String text) {

    }

    @Override
    public void updateTitle(String packageName, String apkMd5) {
        List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();
        DownloadItem currentDownloadItem = null;
        for (DownloadItem downloadItem : items) {
            // Each finished game-reservation task gets flag 3, keyed by its apkMd5 as this
            // callback's packageName argument is.
            if (downloadItem.status == DownloadStatus.FINISH && downloadItem.recoverMode == ObterelEntryScene.GAME_RESERVATION) {
                DownloadCenter.getInstance().setItemFlag(downloadItem.apkMd5,3);
            }
            // The scan does not stop at the match, so every finished reservation task still gets
            // flagged. With duplicate apkMd5 values, the last match is used.
            if (downloadItem.apkMd5.equals(packageName)) {
                currentDownloadItem = downloadItem;
            }
        }
        // No notification is sent when no visible task matches or the guide check returns false.
        if (currentDownloadItem != null && AccessibilityGuideLogic.canShowGuide()) {
            DownloadNotifier notifier = new DownloadNotifier();
            notifier.notifyDownloadItem(currentDownloadItem);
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

        // The loading state is passed unchanged to the list notification.
        DownloadNotifier notifier = new DownloadNotifier();
        notifier.notifyDownloadList(isLoading);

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
