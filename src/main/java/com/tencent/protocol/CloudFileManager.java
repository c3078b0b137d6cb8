/*
 * Starts downloads of cloud files and produces signed download URLs. downloadFile turns a record's
 * belong value into a download type and hands off to FileOperateProtocol.prepareDownload.
 * getDownloadUrl asks a freshly built download task for its signed URL and reports it at once.
 */
package com.tencent.protocol;

import android.content.Context;
import android.text.TextUtils;

import app.cloud.model.DownloadRequest;

import com.tencent.cos.CosDownloadTask;
import com.tencent.cos.CosManager;
import com.tencent.cos.IDownloadCallback;
import com.tencent.cos.xml.transfer.TransferState;

public class CloudFileManager {
    private static volatile CloudFileManager instance;

    /**
     * Creates the shared instance lazily; the volatile field plus the second check inside the lock
     * keep two threads from each building one.
     */
    public static CloudFileManager getInstance() {
        if (instance == null) {
            synchronized (CloudFileManager.class) {
                if (instance == null) {
                    instance = new CloudFileManager();
                }
            }
        }
        return instance;
    }

    public void downloadFile(CloudFileInfo item, FileOperateProtocol.DownloadPrepareCallback callback) {
        int type = 0;
        // belong 2 maps to type 1; any other value, including the default 1, maps to 0.
        switch (item.belong) {
            case 2:
                type = 1;
                break;
            default:
                break;
        }
        FileOperateProtocol.prepareDownload(type, item, callback);
    }

    public void getDownloadUrl(Context context, DownloadRequest item, UrlCallback callback) {
        // The task is built only to read its signed URL, so its transfer callbacks do nothing.
        CosDownloadTask downloadTask = new CosManager(context)
                .createDownloadTask(item, null, new IDownloadCallback() {
                    @Override
                    public void onStateChanged(TransferState state) {
                    }

                    @Override
                    public void onFail(String msg) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
        // With a null callback the task is still created but nothing is reported; a null or empty
        // URL is reported as -1.
        if (callback != null) {
            String url = downloadTask.getUrlWithSign();
            if (TextUtils.isEmpty(url)) {
                callback.onFail(-1);
            } else {
                callback.onSuccess(url);
            }
        }
    }

    public interface UrlCallback {
        void onSuccess(String url);

        /**
         * No signed URL could be made; code -1.
         */
        void onFail(int code);
    }
}
