// Stand-in for com.tencent.tmf.push.api.dynamic.IDynamicDownloader of the TMF push SDK (not served
// by any registry): the app's downloader of the manufacturer push module.
package com.tencent.tmf.push.api.dynamic;

import java.io.File;

public interface IDynamicDownloader {

    void startDownload(String url, String fileName, String md5, String version, IDownloadCallback callback);

    interface IDownloadCallback {
        void onSuccess(File file, String md5, String fileName, String version);

        void onFail();
    }
}
