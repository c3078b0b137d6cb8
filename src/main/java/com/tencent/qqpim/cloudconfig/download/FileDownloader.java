/*
 * Downloads one config file to a temp file in its config directory, then swaps it into place.
 * download2 runs synchronously: it prepares the directory, configures an HttpDownloader with the
 * entry's temp file name, and waits for the result. Only on success does it replace the real file
 * and report the size. Both the null-entry path and the failed-download path report onFailure with
 * the same file id.
 */
package com.tencent.qqpim.cloudconfig.download;

import android.content.Context;
import android.os.Bundle;

import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.sdk.net.http.HttpBase;
import com.tencent.belnonor.sdk.net.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.atomic.AtomicLong;

public class FileDownloader {
    
    private static final String TAG = FileDownloader.class.getSimpleName();

    public FileDownloader(ConfigFileBase file, DownloadListener2 listener) {
        this.entry = file;
        this.listener = listener;
    }

    private DownloadListener2 listener;
    private ConfigFileBase entry;

    public void download2(Context context, final int fileId, String url) {
        Logger.d(TAG, "download() url = " + url);
        Logger.d(TAG, "download() fileId = " + fileId);

        // Without an entry there is nowhere to write, so the failure is reported before any
        // network work.
        if (entry == null) {
            if (listener != null) {
                listener.onFailure(fileId);
            }
            return;
        }

        // Directory creation is serialized across all FileDownloader instances, since
        // ConfigFileEngine runs downloads on pool threads that may overlap.
        synchronized (FileDownloader.class) {
            entry.ensureConfigDir(context);
        }
        String filesDir = entry.getConfigDir(context);
        HttpDownloader download = new HttpDownloader(context);
        download.setFilesDir(filesDir);
        download.setFileName(entry.getTempFileName());
        download.setErrorCode(0);
        download.setListener(new HttpBase.DownloadProgressListener() {

            @Override
            public void onProgressChanged(Bundle data) {
                Logger.d(TAG, "onProgressChanged()");
            }

            @Override
            public void onNetworkEvent(Bundle data) {
                Logger.d(TAG, "onNetworkEvent()");
            }
        });
        // The downloader fills this holder with the received size, and it is read only after
        // download returns.
        final AtomicLong downloadSize = new AtomicLong();
        boolean isDowloadSuccess = download.download(url, false, downloadSize);
        Logger.d(TAG, "isDowloadSuccess = " + isDowloadSuccess);
        Logger.d(TAG, "download() downloadSize = " + downloadSize);

        if (isDowloadSuccess) {
            String tempFullFileName = entry.getTempFilePath(context);
            String fullFileName = entry.getFilePath(context);

            Logger.d(TAG, "tempFullFileName = " + tempFullFileName);
            Logger.d(TAG, "fullFileName = " + fullFileName);

            entry.replaceFile(tempFullFileName, fullFileName);
            if (listener != null) {
                // The size is narrowed to int, so a value above Integer.MAX_VALUE would wrap.
                listener.onSuccess(fileId, (int) downloadSize.get());
            }
        } else {
            if (listener != null) {
                listener.onFailure(fileId);
            }
        }
    }

}
