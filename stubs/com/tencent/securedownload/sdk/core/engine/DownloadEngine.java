// Stand-in for the secure-download SDK's DownloadEngine: the download run the download service
// drives (fetching the server command, downloading what it lists, reporting the results).
// download2.LogicCtrlCenter implements it.
package com.tencent.securedownload.sdk.core.engine;

import android.content.Context;

import com.tencent.securedownload.sdk.common.exception.NoSdcardException;

import java.util.List;
import java.util.Map;

public interface DownloadEngine {

    /** apkDir: where files go (empty: the default folder on external storage). */
    void init7(Context context, String apkDir, boolean autoInstall) throws NoSdcardException;

    void setCallback(DownloadListener2 callback);

    /** Asks the server what to download and downloads it. */
    @SuppressWarnings("rawtypes")
    void startTask(Map ctrl, String apkDir, String guid, int versionCode, String appVersion, String appKey,
            String appName, String appLocale);

    void startDownloadTasks1(List<DownloadRequest> list);

    void startDownloadQueue(List<DownloadRequest> list);

    void addNeedDownloadTasks(List<DownloadRequest> list);

    void handleInstallFinish2(int resultCode, String packageName, boolean silent);

    void pauseDownload();
}
