/*
 * Listener for download items being added one at a time, replaced by a new item, or added or
 * updated as a list. Both batch-add methods declare StorageUnavailableException and
 * InsufficientSpaceException, so every caller must handle storage failure; the second form also
 * receives a DownloadItemProcessor.BatchReadyCallback.
 */
package app.download.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import download.task.DownloadItemProcessor;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import java.util.List;

public interface DownloadEventListener {

    String getItemKey();

    void onItemAdded(DownloadItem item);

    void onItemReplaced(DownloadItem oldItem, DownloadItem newItem);

    void onBatchAdded(List<DownloadItem> items)
            throws StorageUnavailableException, InsufficientSpaceException;

    void onBatchAddedWithOption(List<DownloadItem> items, DownloadItemProcessor.BatchReadyCallback batchReadyCallback)
            throws StorageUnavailableException, InsufficientSpaceException;

    int compareItems(DownloadItem preItem, DownloadItem postItem);

    void onBatchUpdated(List<DownloadItem> items);
}
