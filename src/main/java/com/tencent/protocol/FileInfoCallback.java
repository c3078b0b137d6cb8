/*
 * Delivers a file-info reply together with an isCloud flag, or a failure message.
 */
package com.tencent.protocol;

import app.cloud.model.DownloadRequest;

public interface FileInfoCallback {
    void onSuccess(DownloadRequest resp, boolean isCloud);

    void onFail(String msg);
}
