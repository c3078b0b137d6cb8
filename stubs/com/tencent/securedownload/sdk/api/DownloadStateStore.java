// Stand-in for the secure-download SDK's DownloadStateStore: keeps a DownloadState per download
// (by its key) while a download run lasts.
package com.tencent.securedownload.sdk.api;

import com.tencent.securedownload.sdk.model.DownloadState;

public interface DownloadStateStore {

    /** Notes a progress percentage sample. */
    void recordSpeed(String key, int percent);

    /** Notes how the download ended. */
    void updateProgress(String key, boolean success);

    /** Notes when the download began. */
    void setTotalBytes(String key, long startTime);

    DownloadState getState(String key);

    void clearStates();
}
