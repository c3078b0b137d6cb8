/*
 * Reports per-file download results; success also carries the downloaded size.
 */
package com.tencent.qqpim.cloudconfig.download;

public interface DownloadListener2 {

    void onSuccess(int fileId, int downloadSize);

    void onFailure(int fileId);

}
