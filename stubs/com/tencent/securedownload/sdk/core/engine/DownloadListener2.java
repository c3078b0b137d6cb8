// Stand-in for the secure-download SDK's engine DownloadListener2: receives every DownloadEvent of
// a download run.
package com.tencent.securedownload.sdk.core.engine;

public interface DownloadListener2 {

    void onEvent(DownloadEvent event);
}
