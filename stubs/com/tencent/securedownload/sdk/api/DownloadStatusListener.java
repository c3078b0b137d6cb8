// Stand-in for the secure-download SDK's DownloadStatusListener: told each status change of the
// downloads a DownloadManager runs.
package com.tencent.securedownload.sdk.api;

import com.tencent.securedownload.sdk.core.engine.DownloadEvent;

public interface DownloadStatusListener {

    void onStatusChanged(DownloadEvent msg);
}
