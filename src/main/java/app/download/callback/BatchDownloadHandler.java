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
            String saveDir,
            Object waitingLock,
            Queue<DownloadItem> waitingQueue,
            Object pausedLock,
            Queue<DownloadItem> pausedQueue,
            Object finishedLock,
            List<DownloadItem> finishedList,
            Object taskLock,
            List<DownloadItem> taskList,
            Object pendingLock,
            Queue<DownloadItem> pendingQueue
    );

    void deleteItems(List<DownloadItem> items);

    void updateItems(List<DownloadItem> items);

    void addItems(List<DownloadItem> items);
}
