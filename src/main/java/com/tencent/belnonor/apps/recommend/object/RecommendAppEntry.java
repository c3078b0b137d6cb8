package com.tencent.belnonor.apps.recommend.object;

import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

import app.util3.StringSanitizer;

import java.util.List;

/**
 * 好友推荐页的一项：应用、在用它的好友，以及它的下载状态
 */
public class RecommendAppEntry {

    private final FlatAppInfo flatApp;

    /**
     * Set from the download center when loaded, then by its callbacks.
     */
    public DownloadStatus status = DownloadStatus.NORMAL;

    /**
     * Download percent, 0 to 100.
     */
    public int progress;

    public RecommendAppEntry(FlatAppInfo flatApp) {
        this.flatApp = flatApp;
    }

    public RcmAppInfo getAppInfo() {
        return flatApp.app;
    }

    public List<FriendInfo> getFriends() {
        return flatApp.friends;
    }

    /**
     * The download task's file name, which the download center keys its tasks by: package name
     * plus version name plus ".apk", as RcmReportItem.getApkFileName builds it.
     */
    public String getFileName() {
        return StringSanitizer.sanitizeName(flatApp.app.packageName + flatApp.app.versionName + ".apk");
    }

    public String getReportContext() {
        return flatApp.app.reportContext;
    }

    public String getReportExtra() {
        return flatApp.app.trackExtra;
    }
}
