/*
 * The one callback through which AppDownloadManager delivers every DownloadEvent; callers tell
 * kinds apart by event.status.
 */
package com.tencent.wscl.wsdownloader.access;

public interface DownloadListener2 {
    void onEvent(DownloadEvent event);
}
