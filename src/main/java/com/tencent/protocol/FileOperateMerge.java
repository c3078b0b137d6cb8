/*
 * Replays a list of timed file and folder operations into in-memory state. That state is the
 * current file list, the current folder list, and the latest operation per file for files without
 * a unique id. CloudFileInfo.equals and CloudFolderInfo.equals, called through ArrayList.remove
 * and contains, decide which stored entry an operation replaces or removes. merge never clears
 * these collections, so successive calls build on each other, and getNeedRefreshData then lists
 * the pending files whose last operation was not a removal.
 */
package com.tencent.protocol;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.cloud.model.TimedItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class FileOperateMerge {

    private ArrayList<CloudFileInfo> cloudFiles = new ArrayList<>();
    /**
     * Reused by getNeedRefreshData, so each call clears and refills the same list object it
     * returned before.
     */
    private ArrayList<CloudFileInfo> refreshList = new ArrayList<>();

    private ArrayList<CloudFolderInfo> folderOps = new ArrayList<>(0);
    private boolean merging = false;

    public ArrayList<CloudFileInfo> getNeedRefreshData() {
        refreshList.clear();
        for (Map.Entry<String, CloudFileInfo> entry : pendingByKey.entrySet()) {
            Log.i("FileOperateMerge", "getNeedRefreshData MAP: Key = " + entry.getKey() + ", Value = " + entry.getValue());
            // Code 2 is removal, so files whose latest operation removed them are left out.
            if (entry.getValue().operType != 2) {
                refreshList.add(entry.getValue());
            }
        }
        Log.i("FileOperateMerge", "getNeedRefreshData: " + refreshList.size());
        return refreshList;
    }

    /**
     * Keyed by sha, an underscore and filename; a new operation on a key overwrites the old one,
     * so sha "a" and filename "b" keep only the latest entry under "a_b".
     */
    private HashMap<String, CloudFileInfo> pendingByKey = new HashMap<>();

    public void setMerging(boolean merging) {
        this.merging = merging;
    }

    public boolean isMerging() {
        return this.merging;
    }

    public void merge(ArrayList<TimedItem> opList) {
        Log.i("FileOperateMerge", "opList size: " + opList.size());
        for (int i = 0; i < opList.size(); i++) {
            TimedItem item = opList.get(i);
            // Dereferences item.item and item.info, so every operation must carry both.
            Log.i("FileOperateMerge", "merge " + item.code + ", " + item.timestamp + ", " + item.item.updateTime + ", " +
                    item.item.id + ", " + item.item.subtitle + ", " + item.info.account + ", " +
                    item.info.password + ", " + item.item.title + ", " + item.item.duration +
                    "， "+ item.item.url + "， " + item.item.author);
            switch (item.code) {
                case 1: // replace or add the file

                    CloudFileInfo cloudFileInfo = new CloudFileInfo(item.item);
                    cloudFileInfo.cosPath = item.item.cover;
                    cloudFileInfo.operType = item.code;
                    cloudFileInfo.opTimestamp = item.timestamp;
                    cloudFileInfo.uniqueID = item.item.author;

                    // Removing before adding drops a stored equal record and puts the new one at
                    // the end, so the list holds each file's latest version once.
                    cloudFiles.remove(cloudFileInfo);
                    // A missing or zero upload time falls back to the operation time, so
                    // uploadTime 0 with timestamp 5000 becomes 5000.
                    if (cloudFileInfo.uploadTime <= 0) {
                        cloudFileInfo.uploadTime = cloudFileInfo.opTimestamp;
                    }
                    cloudFiles.add(cloudFileInfo);
                    putPending(cloudFileInfo);
                    break;

                case 2: // remove the file
                    cloudFileInfo = new CloudFileInfo(item.item);
                    cloudFileInfo.operType = item.code;
                    cloudFileInfo.cosPath = item.item.cover;
                    cloudFileInfo.opTimestamp = item.timestamp;
                    cloudFileInfo.uniqueID = item.item.author;
                    // The removal is still recorded as pending so getNeedRefreshData can leave the
                    // file out.
                    cloudFiles.remove(cloudFileInfo);
                    putPending(cloudFileInfo);
                    break;

                case 3: // re-add the file under the prefix given by the operation

                    cloudFileInfo = new CloudFileInfo(item.item);
                    cloudFileInfo.cosPath = item.item.cover;
                    cloudFileInfo.operType = item.code;
                    cloudFileInfo.opTimestamp = item.timestamp;
                    // The new prefix is set before remove, and equality includes prefix, so only a
                    // record already under that prefix is replaced.
                    cloudFileInfo.prefix = item.info.token;
                    cloudFileInfo.uniqueID = item.item.author;
                    cloudFiles.remove(cloudFileInfo);
                    cloudFiles.add(cloudFileInfo);
                    putPending(cloudFileInfo);
                    break;

                case 4: // E_AddFolder
                    CloudFolderInfo cloudFolderInfo = new CloudFolderInfo(item.info);
                    cloudFolderInfo.time = item.timestamp;
                    cloudFolderInfo.operType = item.code;
                    folderOps.add(cloudFolderInfo);
                    Log.i("FileOperateMerge", "E_AddFolder: opTimestamp：" + new Date(item.timestamp) + "cloudfileinfo:" + cloudFolderInfo);
                    break;

                case 5: // remove the folder
                    cloudFolderInfo = new CloudFolderInfo(item.info);
                    cloudFolderInfo.time = item.timestamp;
                    cloudFolderInfo.operType = item.code;
                    // With code 5 equals compares new-folder paths, so the first stored entry with
                    // the same new prefix and name is dropped.
                    folderOps.remove(cloudFolderInfo);
                    break;

                case 6: // rename a known folder, kept as an added folder under its new name
                    cloudFolderInfo = new CloudFolderInfo(item.info);
                    cloudFolderInfo.time = item.timestamp;
                    cloudFolderInfo.operType = item.code;
                    // A rename of a folder not in the list is ignored. On a match the entry
                    // becomes code 4 with its old name and prefix set to the new ones, so a later
                    // rename finds it under its new name.
                    if (folderOps.contains(cloudFolderInfo)) {
                        folderOps.remove(cloudFolderInfo);
                        cloudFolderInfo.operType = 4;
                        cloudFolderInfo.oldFolderName = cloudFolderInfo.newFolderName;
                        cloudFolderInfo.oldFolderNamePrefix = cloudFolderInfo.newFolderNamePrefix;
                        folderOps.add(cloudFolderInfo);
                    }
                    break;

                case 7: // add the file only if it is not known yet
                    cloudFileInfo = new CloudFileInfo(item.item);
                    cloudFileInfo.cosPath = item.item.cover;
                    cloudFileInfo.operType = item.code;
                    cloudFileInfo.opTimestamp = item.timestamp;
                    cloudFileInfo.uniqueID = item.item.author;
                    // Only a file with no equal record is added, and its upload time is then the
                    // operation time; it is recorded as pending either way.
                    if (!cloudFiles.contains(cloudFileInfo)) {
                        cloudFileInfo.uploadTime = cloudFileInfo.opTimestamp;
                        cloudFiles.add(cloudFileInfo);
                    }
                    putPending(cloudFileInfo);
                    break;

                default:
                    break;
            }
        }
    }

    private void putPending(CloudFileInfo cloudFileInfo) {
        // Files with a non-empty uniqueID never enter the map, so getNeedRefreshData only returns
        // files without one.
        if (cloudFileInfo == null || !TextUtils.isEmpty(cloudFileInfo.uniqueID)) {
            return;
        }
        pendingByKey.put(cloudFileInfo.sha + "_" + cloudFileInfo.filename, cloudFileInfo);
    }

    @NonNull
    ArrayList<CloudFileInfo> getCloudFiles() {
        return this.cloudFiles;
    }

    @NonNull
    ArrayList<CloudFolderInfo> getFolderOps() {
        return this.folderOps;
    }
}
