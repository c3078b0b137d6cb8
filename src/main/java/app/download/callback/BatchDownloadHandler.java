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

    /**
     * The three notifications each receive one list, named after the list it matches in
     * filterAndSplitTasks where one exists.
     */
    void onTasksStarted(List<DownloadItem> tmpDownloadingList);

    void onTasksPaused(List<DownloadItem> notWifiPausingList);

    /**
     * Cancellation gets the not-running list.
     */
    void onTasksCancelled(List<DownloadItem> tmpNotRunningList);
}
