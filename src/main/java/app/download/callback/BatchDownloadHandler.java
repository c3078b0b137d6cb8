package app.download.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;
import java.util.Queue;

/**
 * Callback interface for managing batch download operations
 */
public interface BatchDownloadHandler {

    /**
     * Each list or queue is passed together with the object used to lock it.
     */
    List<DownloadItem> filterAndSplitTasks(
            String name,
            Object processedExceptionList,
            Queue<DownloadItem> tmpExceptionList,
            Object processedWaitingExeptionList,
            Queue<DownloadItem> tmpWaitingExeptionList,
            Object processedNotRunningList,
            List<DownloadItem> tmpNotRunningList,
            Object processedDownloadingList,
            List<DownloadItem> tmpDownloadingList,
            Object processedOtherList,
            Queue<DownloadItem> _waitingQ
    );

    void deleteItems(List<DownloadItem> items);

    void updateItems(List<DownloadItem> items);

    void addItems(List<DownloadItem> items);
}
