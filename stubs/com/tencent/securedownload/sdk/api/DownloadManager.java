// Stand-in for the secure-download SDK's DownloadManager: runs the file downloads of a download run.
package com.tencent.securedownload.sdk.api;

import com.tencent.securedownload.sdk.core.engine.DownloadRequest;

import java.util.List;

public interface DownloadManager {

    void setDownloadDir(String dir);

    void setStatusListener(DownloadStatusListener listener);

    void downloadApps(List<DownloadRequest> list);

    /** Downloads without progress messages for the user. */
    void downloadAppsSilently(List<DownloadRequest> list);

    void downloadAppSilently(DownloadRequest request);

    void pauseAll();

    void clearAll();
}
