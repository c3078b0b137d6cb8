/*
 * Process-wide singleton for locally stored files. It saves a unique id for every cached local
 * file through DownloadNotifier and lists APKs in the download directory as LocalFileInfo records.
 * It also hands out scan settings from a ScanDataSource that callers install with setDataSource.
 * Until a source is set, the four settings getters return null.
 */
package com.tencent.belnonor.file;

import android.util.Log;

import app.AppContext;
import app.util4.CollectionUtils;
import com.tencent.belnonor.CheckableItem;
import com.tencent.qqpim.sdk.apps.soft.ApkInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import uniqueid.DownloadNotifier;
import download.DownloadPaths;
import filecache.FileListCache;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class LocalUniqueIdMap {

    /**
     * Start time of the latest saveUniqueIds call, used only to log how long that save took.
     */
    private static long lastSaveTime = 0L;
    /**
     * Download directory with a trailing separator; scanApkFiles lists this folder, not its
     * subfolders.
     */
    public static final String storageDir = DownloadPaths.DOWNLOAD_DIR + File.separator;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile LocalUniqueIdMap instance;

    private ScanDataSource dataSource;

    public static LocalUniqueIdMap getInstance() {
        if (instance == null) {
            synchronized (LocalUniqueIdMap.class) {
                if (instance == null) {
                    instance = new LocalUniqueIdMap();
                }
            }
        }
        return instance;
    }

    /**
     * Forces a fresh reload of the cache and copies it into a new list, so the loop works on its
     * own snapshot while saving each file's id one by one.
     */
    public void saveUniqueIds() {
        lastSaveTime = System.currentTimeMillis();
        Log.i("LocalUniqueIdMap", "saveUniqueId: ");
        FileListCache.markDirty();
        ArrayList<LocalFileInfo> localFiles = new ArrayList<>(FileListCache.reloadAllFiles());
        if (!CollectionUtils.isCollectionEmpty(localFiles)) {
            for (int i = 0; i < localFiles.size(); i++) {
                LocalFileInfo item = localFiles.get(i);
                DownloadNotifier.getInstance().saveUniqueId(item);
            }
        }
        Log.i("LocalUniqueIdMap", "timeSave" + (System.currentTimeMillis() - lastSaveTime));
    }

    /**
     * Synchronized, so two callers of this method cannot interleave the dirty mark and the reload;
     * saveUniqueIds runs the same pair without this lock.
     */
    public synchronized ArrayList<LocalFileInfo> getLocalFiles() {
        FileListCache.markDirty();
        return FileListCache.reloadAllFiles();
    }

    public List<CheckableItem> getScanItems() {
        if (dataSource != null) {
            return dataSource.getCategoryItems();
        }
        return null;
    }

    public List<String> getWhiteList() {
        if (dataSource != null) {
            return dataSource.getWhiteList();
        }
        return null;
    }

    public List<String> getBlackList() {
        if (dataSource != null) {
            return dataSource.getBlackList();
        }
        return null;
    }

    public List<CheckableItem> getSelectedItems() {
        if (dataSource != null) {
            return dataSource.getSelectedItems();
        }
        return null;
    }

    /**
     * Returns an empty list when the download folder is missing or is not a directory. Only files
     * directly inside it whose names pass FileExtensions.isApk are included.
     */
    public ArrayList<LocalFileInfo> scanApkFiles() {
        ArrayList<LocalFileInfo> apkLocalFiles = new ArrayList<>();
        final File file = new File(storageDir);
        if (!file.exists()) {
            return apkLocalFiles;
        }
        if (file.isDirectory()) {

            File[] apkFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String fileName = file.getName();
                    if (FileExtensions.isApk(fileName)) {
                        return true;
                    }
                    return false;
                }
            });

            LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
            // listFiles can return null, for example when the folder cannot be read; both null and
            // empty results leave the list empty.
            if (null != apkFiles && apkFiles.length != 0) {
                for (File apk : apkFiles) {
                    ApkInfo apkInfo = appScanner.getApkInfo(apk.getAbsolutePath());
                    LocalFileInfo info = new LocalFileInfo();
                    info.from = 4;
                    info.path = apk.getAbsolutePath();
                    info.name = apk.getName();
                    info.time = apk.lastModified();
                    info.size = apk.length();
                    // belong 2 is the value FileNeedDownloadUtils uses to choose this APK list
                    // over the general file cache.
                    info.belong = 2;

                    // When the APK cannot be parsed, version, packageName and appName stay unset,
                    // but the entry is still added with its path, name, time and size.
                    if (apkInfo != null) {
                        info.version = apkInfo.getVersionName();
                        info.packageName = apkInfo.getPackageName();
                        // appName is the last path segment with ".apk" removed; for example,
                        // "/downloads/Notes.apk" gives "Notes".
                        String[] split = apkInfo.getApkPath().split(File.separator);
                        if (null != split && split.length != 0) {
                            info.appName = split[split.length - 1].replace(".apk", "");
                        }
                    }
                    apkLocalFiles.add(info);
                }
            }
        }
        return apkLocalFiles;
    }

    public void setDataSource(ScanDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Supplies the scan configuration that the getters above return: category items, allow and
     * deny path lists, and the selected items.
     */
    public interface ScanDataSource {
        List<CheckableItem> getCategoryItems();

        // 白名单
        List<String> getWhiteList();

        // 黑名单
        List<String> getBlackList();

        List<CheckableItem> getSelectedItems();

    }
}
