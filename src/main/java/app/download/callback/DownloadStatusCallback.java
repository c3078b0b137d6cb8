/*
 * Receives download status at three levels: single items, including failures with a status code
 * and two extra strings; whole lists; and the overall download center. It also gets a separate
 * count update for each queue state, and a reset signal.
 */
package app.download.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

/**
 * Callback interface for UI operations during download events
 */
public interface DownloadStatusCallback {

    void onReset();

    void onItemStatusChanged(DownloadItem downloadItem);

    void onItemFailed(DownloadItem downloadItem, int status, String extra, String ext);

    void onListStatusChanged(List<DownloadItem> downloadItems);

    void onStatusChanged(int downloadCenterStatus);

    void onPendingCountChanged(int count);

    void onRunningCountChanged(int count);

    void onFinishedCountChanged(int count);

    void onFailedCountChanged(int count);

    void onWaitingCountChanged(int count);

    void onPausedCountChanged(int count);

}
