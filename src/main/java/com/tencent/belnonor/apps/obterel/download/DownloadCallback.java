/*
 * Declares the listener interface for download events: item list loading, package checks, per-task
 * progress, start, pause, error and cancel keyed by md5, record updates, and package install and
 * removal keyed by package name.
 */
package com.tencent.belnonor.apps.obterel.download;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

/**
 * 下载回调
 */
public interface DownloadCallback {

    void onItemsLoaded(List<DownloadItem> list);

    void onPackagesChecked(List<String> list);

    void onDownloadsChanged();

    void onProgress(String md5, int progress, long clz);

    void onDownloadStarted(String md5);

    void onPausedChanged(String md5, boolean value);

    void onError(String md5, int reason, String errorMsg);

    void onRefresh();

    void onCancelled(String md5);

    void onRecordUpdated(String id, String key, String data);

    void onInstalled(String packageName, String apkPath);

    void onRemoved(String packageName);
}
