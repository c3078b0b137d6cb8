/*
 * Receives download-event messages from the background service and forwards each one to the
 * DownloadCenter given at construction. The event kind comes from msg.arg1: 100 is begin, 101
 * progress, 102 success and 103 fail. For each kind, the DownloadItem is read from the message
 * Bundle under a key matching that kind. Only the item fields that the matching DownloadCenter
 * handler takes are passed on.
 */
package com.tencent.transfer.background.softwaredownload.download;

import android.os.Bundle;
import android.os.Message;

import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.IMessageObserver;

class DownloadCenterMessageListener implements IMessageObserver {

    /**
     * Receives every forwarded event; it is set once in the constructor and never replaced.
     */
    final DownloadCenter downloadCenter;

    DownloadCenterMessageListener(DownloadCenter downloadCenter) {
        super();
        this.downloadCenter = downloadCenter;
    }

    @Override
    public void notice(Message msg) {
        // An arg1 value other than 100 to 103 matches no case, so the message is ignored without
        // touching the download center.
        switch (msg.arg1) {
        case 100: {
            Bundle bundle = msg.getData();
            // If the Bundle is missing, or nothing is stored under the expected key, the case does
            // nothing, so a handler is never called with a null item.
            if (bundle != null && null != bundle.getParcelable("RESP_DOWNLOAD_BEGIN_OBJECT")) {
                DownloadItem downloadItem = (DownloadItem) bundle.getParcelable("RESP_DOWNLOAD_BEGIN_OBJECT");
                if (downloadItem != null) {
                    downloadCenter.handleDownloadBegin(downloadItem.fileName);
                }
            }
        }
            break;
        case 101: {
            Bundle bundle = msg.getData();
            if (bundle != null && null != bundle.getParcelable("RESP_DOWNLOAD_PROGRESS_OBJECT")) {
                DownloadItem downloadItem = (DownloadItem) bundle.getParcelable("RESP_DOWNLOAD_PROGRESS_OBJECT");
                if (downloadItem != null) {
                    // Progress is passed as the raw currentSize and fileSize pair taken straight
                    // from the item.
                    downloadCenter.handleDownloadProgress(downloadItem.fileName, downloadItem.currentSize, downloadItem.fileSize);
                }
            }
        }
            break;
        case 102: {
            Bundle bundle = msg.getData();
            if (bundle != null && null != bundle.getParcelable("RESP_DOWNLOAD_SUCnCESS_OBJECT")) {
                DownloadItem downloadItem = (DownloadItem) bundle.getParcelable("RESP_DOWNLOAD_SUCnCESS_OBJECT");
                if (downloadItem != null) {
                    downloadCenter.handleDownloadSuccess(downloadItem.fileName, downloadItem.filePath);
                }
            }
        }
            break;
        case 103: {
            Bundle bundle = msg.getData();
            if (bundle != null && null != bundle.getParcelable("RESP_DOWNLOAD_FAIL_OBJECT")) {
                DownloadItem downloadItem = (DownloadItem) bundle.getParcelable("RESP_DOWNLOAD_FAIL_OBJECT");
                if (downloadItem != null) {
                    // A failure passes both the item's errorCode and its exception, so the handler
                    // receives the code and the cause together.
                    downloadCenter.handleDownloadFail(downloadItem.fileName, downloadItem.errorCode, downloadItem.exception);
                }
            }
        }
            break;
        }
    }
}
