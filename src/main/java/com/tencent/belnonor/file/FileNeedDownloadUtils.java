/*
 * Decides which cloud files still need downloading by comparing each cloud file's unique id with
 * the ids of files already on the device and of files already downloaded; filterNeedToDownload
 * applies that test to a whole list.
 */
package com.tencent.belnonor.file;

import android.util.Log;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import app.util4.CollectionUtils;
import download.DownloadPaths;
import uniqueid.DownloadNotifier;
import filecache.FileListCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileNeedDownloadUtils {

    private static final String TAG = "FileNeedDownloadUtils";

    /**
     * 本地文件和下载目录中都没有相同唯一标识的云端文件才需要下载
     */
    public static boolean isNeedToDownload(CloudFileInfo cloudFile) {
        // The id to match is the author field of the share item built from the cloud file;
        // DownloadNotifier computes the ids of the local files it is compared against.
        String cloudUniqueId = cloudFile.toShareItem().author;
        Log.i(TAG, "cloudUniqueId: " + cloudUniqueId);
        List<LocalFileInfo> localFiles = null;
        // Cloud files with belong 2 are compared only with APKs in the download directory, which
        // scanApkFiles tags with the same belong value; any other value is compared with the full
        // cached file list.
        if (cloudFile.belong != 2) {
            localFiles = FileListCache.reloadAllFiles();
        } else {
            localFiles = LocalUniqueIdMap.getInstance().scanApkFiles();
        }
        if (!CollectionUtils.isCollectionEmpty(localFiles)) {
            for (int i = 0; i < localFiles.size(); i++) {
                LocalFileInfo item = localFiles.get(i);
                String currentUniqueId = DownloadNotifier.getInstance().getUniqueId(item);
                if (cloudUniqueId.equals(currentUniqueId)) {
                    return false;
                }
            }
        }

        // Second pass: each cached cloud file is located by its name inside the download
        // directory, and its id is read from that file. A match in either pass returns false; true
        // comes only when neither pass matches.
        List<LocalFileInfo> downloadedFiles = FileListCache.getCloudFiles();
        if (!CollectionUtils.isCollectionEmpty(downloadedFiles)) {
            for (int i = 0; i < downloadedFiles.size(); i++) {
                LocalFileInfo item = downloadedFiles.get(i);
                File file = new File(DownloadPaths.DOWNLOAD_DIR + File.separator + item.name);
                String currentUniqueId = DownloadNotifier.getInstance().getUniqueId(file);
                Log.i(TAG, "currentUniqueId 2" + currentUniqueId);
                if (cloudUniqueId.equals(currentUniqueId)) {
                    Log.i(TAG, "isNeedToDownload 2: false" + cloudFile.filename);
                    return false;
                }
            }
        }
        Log.i(TAG, "isNeedToDownload: true" + cloudFile.filename);
        return true;
    }

    /**
     * Keeps, in input order, the files that isNeedToDownload accepts; a null or empty input
     * returns a new empty list, never null.
     */
    public static List<CloudFileInfo> filterNeedToDownload(List<CloudFileInfo> data) {
        List<CloudFileInfo> downloadData = null;
        if (CollectionUtils.isCollectionEmpty(data)) {
            return new ArrayList<>();
        } else {
            downloadData = new ArrayList<CloudFileInfo>();
            for (int i = 0; i < data.size(); i++) {
                CloudFileInfo fileInfo = data.get(i);
                boolean isNeedToDownload = isNeedToDownload(fileInfo);
                if (isNeedToDownload) {
                    downloadData.add(fileInfo);
                }
            }
        }
        return downloadData;
    }
}
