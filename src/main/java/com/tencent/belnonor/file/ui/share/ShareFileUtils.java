/*
 * Static helpers that turn cloud file records into share items and sort selected local and cloud
 * files using FileCheckHelper.isBackedUp and FileNeedDownloadUtils.isNeedToDownload.
 * findCloudShareItems walks the full cloud list held by FileOperateRepo. With matchesAnyLocal it
 * keeps each cloud entry whose unique id matches one of the given local files. The other methods
 * either filter a list by one of the two checks or test whether the check holds for all of a list.
 * Nothing is kept between calls, and each list result is a newly built list.
 */
package com.tencent.belnonor.file.ui.share;

import app.cloud.model.ItemInfo;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.file.FileNeedDownloadUtils;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils;

import uniqueid.DownloadNotifier;
import filecheck.FileCheckHelper;

public class ShareFileUtils {
    public static List<ItemInfo> findCloudShareItems(ArrayList<LocalFileInfo> localUploadedFiles) {
        // Reads the repository's current snapshot, so the result depends on what was last loaded
        // there. An empty snapshot yields an empty list.
        ArrayList<CloudFileInfo> cloudFiles = FileOperateRepo.getInstance().getAllFiles();
        List<ItemInfo> waitUploadCloudFiles = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(cloudFiles)) {
            for (CloudFileInfo fileInfo : cloudFiles) {
                // Each cloud file is tested once, so it is added at most once even when several
                // local files match it, and the output keeps cloud-list order.
                if (matchesAnyLocal(fileInfo.uniqueID, localUploadedFiles)) {
                    waitUploadCloudFiles.add(fileInfo.toShareItem());
                }
            }
        }
        return waitUploadCloudFiles;
    }

    public static List<ItemInfo> toShareItems(ArrayList<CloudFileInfo> cloudFiles) {
        List<ItemInfo> items = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(cloudFiles)) {
            for (CloudFileInfo fileInfo : cloudFiles) {
                items.add(fileInfo.toShareItem());
            }
        }
        return items;
    }

    private static boolean matchesAnyLocal(String cloudUniqueId, ArrayList<LocalFileInfo> localFiles) {
        if (!CollectionUtils.isCollectionEmpty(localFiles)) {
            for (LocalFileInfo localFile : localFiles) {
                String localUniqueId = localFile.uniqueId;
                // Local files without an id get one generated for the comparison
                if (StringUtil.isBlank(localUniqueId)) {
                    localUniqueId = DownloadNotifier.getInstance().getUniqueId(localFile);
                }
                // The scan stops at the first local file with an equal id.
                if (localUniqueId.equals(cloudUniqueId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when FileCheckHelper.isBackedUp holds for every file. It also returns
     * true for an empty list, since 0 equals 0.
     */
    public static boolean allLocalFilesSupported(ArrayList<LocalFileInfo> localFiles) {
        int count = 0;
        if (!CollectionUtils.isCollectionEmpty(localFiles)) {
            for (LocalFileInfo fileInfo : localFiles) {
                if (FileCheckHelper.isBackedUp(fileInfo)) {
                    count++;
                }
            }
        }
        return localFiles.size() == count;
    }

    public static boolean allCloudFilesUnsupported(ArrayList<CloudFileInfo> cloudFiles) {
        // An empty cloud list yields false here, while allLocalFilesSupported yields true on an
        // empty list.
        if (CollectionUtils.isCollectionEmpty(cloudFiles)) {
            return false;
        }
        int count = 0;
        for (CloudFileInfo fileInfo : cloudFiles) {
            // Counts the files that need no download. The result is true only when the count
            // equals the size, e.g. 3 files with 3 counted.
            if (!FileNeedDownloadUtils.isNeedToDownload(fileInfo)) {
                count++;
            }
        }
        return cloudFiles.size() == count;
    }

    public static List<CloudFileInfo> filterSupportedCloudFiles(List<CloudFileInfo> cloudFiles) {
        if (CollectionUtils.isCollectionEmpty(cloudFiles)) {
            return new ArrayList<>();
        }
        List<CloudFileInfo> validFiles = new ArrayList<>();
        for (int i = 0; i < cloudFiles.size(); i++) {
            CloudFileInfo fileInfo = cloudFiles.get(i);
            // Keeps the files for which isNeedToDownload is true, in input order.
            if (FileNeedDownloadUtils.isNeedToDownload(fileInfo)) {
                validFiles.add(fileInfo);
            }
        }
        return validFiles;
    }

    public static ArrayList<LocalFileInfo> filterUnsupportedLocalFiles(ArrayList<LocalFileInfo> selectedFiles) {
        ArrayList<LocalFileInfo> supportedFiles = new ArrayList<>();
        for (LocalFileInfo fileInfo : selectedFiles) {
            // Keeps the files for which isBackedUp is false. UploadAndShareProcessActivity uploads
            // exactly this list and measures progress against it.
            if (!FileCheckHelper.isBackedUp(fileInfo)) {
                supportedFiles.add(fileInfo);
            }
        }
        return supportedFiles;
    }
}
