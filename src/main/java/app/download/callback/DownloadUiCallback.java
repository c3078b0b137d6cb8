/*
 * Display hooks used during download processing. Most per-row updates identify the row by a
 * downloaded-path string rather than by an item, while refreshList and showBatchResult take whole
 * item lists. The hooks cover titles, icons, check state, status text, progress, loading state,
 * row removal and clearing.
 */
package app.download.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

/**
 * Callback interface for handling UI display operations during download processing
 */
public interface DownloadUiCallback {

    void refreshAll();

    void refreshList(List<DownloadItem> downloadingList);

    void showMessage(String message);

    void updateTitle(String downloadedPath, String titleText);

    void updateIconWithCode(String packageName, String path, int itemstatus);

    void setItemChecked(String downloadedPath, boolean checked);

    void updateStatusText(String downloadedPath, int statusCode, String errorMessage);

    void updateProgressWithSize(String downloadedPath, int percent, long progress);

    void setLoading(boolean loading);

    void clearView();

    void showBatchResult(List<DownloadItem> batchResult);

    void removeItem(String downloadedPath);
}
