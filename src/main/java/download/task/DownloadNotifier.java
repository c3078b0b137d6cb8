package download.task;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;

import java.util.List;

/**
 * Thin bridge from download state to the obterel notifier; each call reads the current active
 * tasks fresh from DownloadCenter.
 */
public class DownloadNotifier {

    public void notifyDownloadList(boolean isManual) {
        final List<DownloadItem> downloadItems = DownloadCenter.getInstance().getActiveTasks();
        final ObterelNotifier obterelNotifier = ObterelNotifier.getInstance();
        obterelNotifier.notifyDownloading(downloadItems, isManual);
    }

    public void notifyDownloadItem(DownloadItem downloadItem) {
        final List<DownloadItem> downloadItems = DownloadCenter.getInstance().getActiveTasks();
        final ObterelNotifier obterelNotifier = ObterelNotifier.getInstance();
        obterelNotifier.onDownloadFinished(downloadItem, downloadItems);
    }

    /**
     * Only forwards the flag; the install reminder logic itself lives in ObterelNotifier.
     */
    public void notifyFinished(final boolean forceRemind) {
        final ObterelNotifier obterelNotifier = ObterelNotifier.getInstance();
        obterelNotifier.notifyInstallReminder(forceRemind);
    }
}
