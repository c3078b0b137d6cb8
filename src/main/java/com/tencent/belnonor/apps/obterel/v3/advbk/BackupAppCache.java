/*
 * Process-wide singleton that caches the installed app list and builds the list of cloud backup
 * files merged with download state. getCloudItems rebuilds that list on each call. Every backup
 * file from FileOperateRepo becomes a DownloadItem2, which is swapped for a matching in-flight
 * download and marked COMPLETED when a local APK has the same unique id. Installed apps are
 * scanned on the first getInstalledApps call, replaced through setInstalledApps, or refreshed in
 * the background by reloadAppsAsync. The three app-list methods lock on the instance.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;
import app.AppContext;
import download.DownloadItem2;
import download.FileDownloadCenter;
import uniqueid.DownloadNotifier;

import java.util.ArrayList;
import java.util.List;

public class BackupAppCache {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile BackupAppCache instance;
    /**
     * Every getCloudItems call returns this same list object, cleared and refilled in place, so
     * callers who keep it see later refreshes.
     */
    private ArrayList<DownloadItem2> cloudItems = new ArrayList<>();
    /**
     * Null until the first load; getInstalledApps scans only while it is null.
     */
    List<LocalAppInfo> cachedApps = null;
    private LocalAppScanner appScanner = null;
    private BackupAppCache() {
        appScanner =new LocalAppScanner(AppContext.context);
    }

    public static BackupAppCache getInstance() {
        if (instance == null) {
            synchronized (BackupAppCache.class) {
                if (instance == null) {
                    instance = new BackupAppCache();
                }
            }
        }
        return instance;
    }

    public ArrayList<DownloadItem2> getCloudItems() {
        refreshCloudItems();
        return cloudItems;
    }

    private void refreshCloudItems() {
        ArrayList<DownloadItem2> currentDownloadList = FileDownloadCenter.getInstance().getDownloadList();
        ArrayList<DownloadItem2> tempList = new ArrayList<>();
        List<CloudFileInfo> backupFiles = FileOperateRepo.getInstance().getBackupFiles();
        for (CloudFileInfo item : backupFiles) {
            DownloadItem2 curItem = new DownloadItem2(item);
            for (DownloadItem2 downloadItem : currentDownloadList) {
                // 2 为安装包所在的目录类型
                if (downloadItem.fileInfo.belong == 2) {
                    // A download replaces the cloud entry when apkExt token, label and appId all
                    // compare equal through StringUtil.isStringEqual, with a missing apkExt giving
                    // null on that side. A later match in the download list overwrites an earlier
                    // one.
                    if (StringUtil.isStringEqual(downloadItem.fileInfo.apkExt == null ? null : downloadItem.fileInfo.apkExt.token, curItem.fileInfo.apkExt == null ? null : curItem.fileInfo.apkExt.token) &&
                            StringUtil.isStringEqual(downloadItem.fileInfo.apkExt == null ? null : downloadItem.fileInfo.apkExt.label, curItem.fileInfo.apkExt == null ? null : curItem.fileInfo.apkExt.label) &&
                            StringUtil.isStringEqual(downloadItem.fileInfo.apkExt == null ? null : downloadItem.fileInfo.apkExt.appId, curItem.fileInfo.apkExt == null ? null : curItem.fileInfo.apkExt.appId)) {
                        curItem = downloadItem;
                    }
                }
            }
            tempList.add(curItem);
        }
        // The contents are swapped only after the whole new list is built.
        cloudItems.clear();
        cloudItems.addAll(tempList);
        ArrayList<LocalFileInfo> files = LocalUniqueIdMap.getInstance().scanApkFiles();
        for (DownloadItem2 item : tempList) {
            for (LocalFileInfo fileInfo: files) {
                String uniqueId = DownloadNotifier.getInstance().getUniqueId(fileInfo);
                // When a local APK has the same unique id, the item is marked COMPLETED. tempList
                // holds the same objects as cloudItems, so the change shows there too, including
                // on a swapped-in download item.
                if (uniqueId.equals(item.fileInfo.uniqueID)){
                    item.state = TransferState.COMPLETED;
                }
            }
        }
    }

    /**
     * Returns the cached list itself rather than a copy; the first call scans on the calling
     * thread.
     */
    synchronized public List<LocalAppInfo> getInstalledApps() {
        if(cachedApps==null){
            cachedApps=appScanner.getFilteredApps(
                    false, true,
                    false, true,
                    true, null);
        }
        return cachedApps;
    }
    /**
     * Returns at once and scans on BackgroundExecutor. The result is stored under the instance
     * lock, so getInstalledApps returns the old list until the scan ends.
     */
    synchronized public void reloadAppsAsync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<LocalAppInfo> apps = appScanner.getFilteredApps(
                        false, true,
                        false, true,
                        true, null);
                synchronized (BackupAppCache.this) {
                    cachedApps = apps;
                }
            }
        });
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the cache.
     */
    synchronized public void setInstalledApps(List<LocalAppInfo> apps){
        cachedApps=new ArrayList<>(apps);
    }
}
