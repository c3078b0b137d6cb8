/*
 * Holds one shared in-memory cache of a cloud file list, its folders and a separate backup file
 * list, and keeps that cache in step with the remote requests it starts through LocalAppManager
 * and CloudFileOperator. refreshAll loads list page 0 into allFiles and folders, refreshLocal
 * loads page 1 into backupFiles, and both overwrite the shared space figures. Most upload and
 * delete methods, and folder creation, patch the cached lists and folder counts only inside the
 * request's success callback, while renameFolder reloads the whole list instead. whenLoaded lets
 * several callers wait on one backup-list load through a state value and a lock-guarded listener
 * set. Folder paths are matched as strings of the form prefix/name joined with a slash.
 */
package com.tencent.protocol;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.AccountInfo2;
import executor.BackgroundExecutor;
import cache.FileCacheManager;

import app.cloud.model.DownloadRequest;
import app.cloud.model.ItemInfo;
import app.cloud.model.LoginInfo;
import app.upload.UploadFileItem;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileOperateRepo {

    private final static String TAG = "FileOperateRepo";

    private static volatile FileOperateRepo instance;
    /**
     * Cloud file list from page 0, replaced wholesale by refreshAll and patched in place by
     * uploads and deletes; getAllFiles hands out this same list object.
     */
    private ArrayList<CloudFileInfo> allFiles = new ArrayList<>();
    /**
     * Folder entries from page 0, sorted on refresh, after folder creation and after deleteFiles
     * lowers a count; getFolders returns this same list.
     */
    private ArrayList<CloudFolderInfo> folders = new ArrayList<>();
    /**
     * Backup file list from page 1; this is the list whenLoaded delivers to its listeners.
     */
    private ArrayList<CloudFileInfo> backupFiles = new ArrayList<>();

    /**
     * Overwritten by whichever of refreshAll or refreshLocal succeeded last.
     */
    private long spaceUsed;
    private long spaceTotal;

    @Nullable
    public ArrayList<CloudFileInfo> getRootFiles() {
        // Root files are those whose prefix is exactly the empty string.
        return getFilesIn("");
    }

    @Nullable
    public ArrayList<CloudFolderInfo> getRootFolders() {
        ArrayList<CloudFolderInfo> top = getTopFolders();
        // Counts are filled after filtering, so only root folders are counted, each by its direct
        // files and subfolders.
        fillChildCounts(top);
        return top;
    }

    @Nullable
    public ArrayList<CloudFolderInfo> getFolders() {
        // Counts are recomputed on the shared list before it is returned, so they reflect the
        // current allFiles and folders.
        fillChildCounts(this.folders);
        return this.folders;
    }

    @Nullable
    public ArrayList<CloudFileInfo> getAllFiles() {
        return this.allFiles;
    }

    public ArrayList<CloudFileInfo> getBackupFiles() { return this.backupFiles; }

    /**
     * Guards the listener set together with the state checks in whenLoaded, so a listener is
     * either flushed by the finishing load or called directly if that load already ended.
     */
    private Object lock = new Object();

    public CopyOnWriteArraySet<FileListListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * 1 means not loaded, 2 a backup load is running, 3 loaded, 4 the last load failed; both 1 and
     * 4 let whenLoaded start a new load.
     */
    private volatile int state = 1;

    /**
     * Delivers backupFiles to listener after a backup-list load, starting one when none has
     * succeeded and queueing the listener when one is already running; the decision runs on the
     * background executor.
     */
    public void whenLoaded(FileListListener listener) {
        // Logged-out callers get the current backupFiles at once on the calling thread, and no
        // load starts.
        if(!AccountInfo2.getInstance().isLogined()) {
            listener.onFilesLoaded(backupFiles);
            return;
        }
        if (listener == null) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run () {
                // Already loaded: the cached list is delivered without reloading.
                if (state == 3) {
                    listener.onFilesLoaded(backupFiles);
                } else if (state == 1 || state == 4) {
                    // Marked as loading before the request so calls arriving meanwhile join the
                    // listener set instead of starting a second load.
                    state = 2;
                    synchronized (lock) {
                        if (!listeners.contains(listener)) {
                            listeners.add(listener);
                        }
                    }
                    // refreshLocal stores the new list into backupFiles before calling back, so
                    // the listeners below read the fresh list.
                    refreshLocal(new ListFilesCallback() {
                        @Override
                        public void onSuccess(@NonNull ArrayList<CloudFileInfo> allFiles, @NonNull ArrayList<CloudFolderInfo> folders, long spaceUsed, long spaceTotal) {
                            state = 3;
                            synchronized (lock) {
                                // Each waiting listener is called once, then the set is cleared so
                                // a later load does not call it again.
                                for (FileListListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onFilesLoaded(backupFiles);
                                    }
                                }
                                listeners.clear();
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            // Listeners are still answered on failure; backupFiles then holds
                            // whatever an earlier load or upload left there, possibly an empty
                            // list.
                            state = 4;
                            synchronized (lock) {
                                for (FileListListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onFilesLoaded(backupFiles);
                                    }
                                }
                                listeners.clear();
                            }
                        }
                    });
                } else {
                    // State is checked again under the lock: a load that ended after the outer
                    // check has already flushed the set, so this listener is called directly
                    // instead of being added to a set no one will flush.
                    synchronized (lock) {
                        if (state != 2) {
                            listener.onFilesLoaded(backupFiles);
                        } else if (!listeners.contains(listener)) {
                            listeners.add(listener);
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes the next whenLoaded reload, but leaves a running load (state 2) alone so its waiting
     * listeners are still flushed.
     */
    public void resetState() {
        if (this.state != 2) {
            this.state = 1;
        }
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance.
     */
    public static FileOperateRepo getInstance() {
        if (instance == null) {
            synchronized (FileOperateRepo.class) {
                if (instance == null) {
                    instance = new FileOperateRepo();
                }
            }
        }
        return instance;
    }

    /**
     * Prepares an upload without touching the cache: the task becomes an ItemInfo record, and the
     * prepare result, a DownloadRequest plus whether a cloud upload is needed, goes straight to
     * callback.
     */
    public void uploadFile(UploadFileItem uploadFileItem, FileInfoCallback callback) {
        ItemInfo fileRecord = FileRecordMapper.toRecordFromTask(uploadFileItem);

        // processRecord runs only for files that carry no extra.
        if (uploadFileItem.fileInfo.extra == null) {
            FileCacheManager.processRecord(fileRecord);
        }

        // Storage target: belong 2 maps to 1, every other value stays 0.
        int storage = 0;
        switch (uploadFileItem.fileInfo.belong) {

            case 2:
                storage = 1;
                break;
            default:
                break;
        }

        LocalAppManager fileRequests = new LocalAppManager();
        fileRequests.uploadPrepare(storage, fileRecord, uploadFileItem.fileInfo.extra, new FileInfoCallback() {
            @Override
            public void onSuccess(DownloadRequest downloadRequest, boolean needCloudUpload) {
                if (callback != null) {
                    callback.onSuccess(downloadRequest, needCloudUpload);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        });
    }

    /**
     * Creates a folder remotely under the full path folderName and, on success, inserts a matching
     * entry into folders before passing on the returned time.
     */
    public void getFolderSize(String folderName, CreateFolderCallback callback) {
        CloudFileOperator folderRequests = new CloudFileOperator();
        folderRequests.createFolder(folderName, new CreateFolderCallback() {
            @Override
            public void onSuccess(long time) {
                if (folders != null) {
                    LoginInfo user = new LoginInfo();
                    // The path is split at its last slash and carried in a LoginInfo: "a/b" gives
                    // account "b" and token "a"; a name without a slash leaves token unset.
                    if (folderName.contains("/")) {
                        user.account = PathUtils.getBaseName(folderName);
                        user.token = PathUtils.getParentPath(folderName);
                    } else {
                        user.account = folderName;
                    }
                    CloudFolderInfo folderInfo = new CloudFolderInfo(user);
                    folderInfo.operType = 4;
                    folderInfo.time = time;
                    folders.add(folderInfo);
                    // Resorted so the new entry takes its place in the ordered list.
                    Collections.sort(folders);
                }
                if (callback != null) {
                    callback.onSuccess(time);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        });
    }

    /**
     * Reloads page 0 on the background executor and replaces allFiles, folders and the space
     * figures with the result.
     */
    public void refreshAll(ListFilesCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LocalAppManager fileRequests = new LocalAppManager();
                fileRequests.getFileListPage2(0, new ListFilesCallback() {
                    @Override
                    public void onSuccess(@NonNull ArrayList<CloudFileInfo> allFiles, @NonNull ArrayList<CloudFolderInfo> folders, long spaceUsed, long spaceTotal) {
                        FileOperateRepo.this.allFiles = allFiles;
                        // Sorted before being stored; the callback receives this same sorted list.
                        Collections.sort(folders);
                        FileOperateRepo.this.folders = folders;
                        FileOperateRepo.this.spaceUsed = spaceUsed;
                        FileOperateRepo.this.spaceTotal = spaceTotal;

                        // Counts are computed only after both lists are assigned, because each
                        // count reads allFiles and folders.
                        fillChildCounts(FileOperateRepo.this.folders);

                        if (callback != null) {
                            callback.onSuccess(allFiles, folders, spaceUsed, spaceTotal);
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                        Log.i(TAG, "onFail " + errMsg);
                        if (callback != null) {
                            callback.onFail(errMsg);
                        }
                    }
                });
            }
        });

    }

    /**
     * Sets each folder's count, in place, to its direct files plus its direct subfolders. Example:
     * prefix "a" and name "b" give path "a/b", so a subfolder with prefix "a/b" counts, but a file
     * with prefix "a/b/c" does not.
     */
    public void fillChildCounts(ArrayList<CloudFolderInfo> folders) {
        for (int i = 0; i < folders.size(); i++) {
            CloudFolderInfo folderInfo = folders.get(i);
            String folderName = PathUtils.joinPath(folderInfo.newFolderNamePrefix, folderInfo.newFolderName);
            ArrayList<CloudFileInfo> children = getFilesIn(folderName);
            ArrayList<CloudFolderInfo> folderChildren = getFoldersIn(folderName);
            folderInfo.count = children.size() + folderChildren.size();
        }
    }

    /**
     * Loads page 1 into backupFiles on the caller's thread, unlike refreshAll; the folders in the
     * result go to callback but are not stored.
     */
    public void refreshLocal(ListFilesCallback callback) {
        LocalAppManager fileRequests = new LocalAppManager();
        fileRequests.getFileListPage2(1, new ListFilesCallback() {
            @Override
            public void onSuccess(@NonNull ArrayList<CloudFileInfo> allFiles, @NonNull ArrayList<CloudFolderInfo> folders, long spaceUsed, long spaceTotal) {
                FileOperateRepo.this.backupFiles = allFiles;
                FileOperateRepo.this.spaceUsed = spaceUsed;
                FileOperateRepo.this.spaceTotal = spaceTotal;
                if (callback != null) {
                    callback.onSuccess(allFiles, folders, spaceUsed, spaceTotal);
                }
            }

            @Override
            public void onFail(String errMsg) {
                Log.i(TAG, "onFail " + errMsg);
                if (callback != null) {
                    callback.onFail(errMsg);
                }
            }
        });
    }

    /**
     * All cached files under the old name are sent with the request. On success the whole list is
     * reloaded, and the callback reports the rename's success once that reload ends, whether or
     * not the reload succeeds.
     */
    public void renameFolder(String oldFullName, String newFullName, ModifyFolderCallback callback) {
        CloudFileOperator folderRequests = new CloudFileOperator();
        // The records come from the cache as it stands before the rename request is sent.
        folderRequests.modifyFolder(oldFullName, newFullName, toRecords(oldFullName), new ModifyFolderCallback() {
            @Override
            public void onSuccess(long time) {
                refreshAll(new ListFilesCallback() {
                    @Override
                    public void onSuccess(@NonNull ArrayList<CloudFileInfo> allFiles, @NonNull ArrayList<CloudFolderInfo> folders, long spaceUsed, long spaceTotal) {
                        if (callback != null) {
                            callback.onSuccess(time);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (callback != null) {
                            callback.onSuccess(time);
                        }
                    }
                });

            }

            @Override
            public void onFail(String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        });
    }

    public void deleteFolder(String fullName, DeleteFolderCallback callback) {
        // Records are gathered before the request, because the files leave allFiles only after it
        // succeeds.
        ArrayList<ItemInfo> records = toRecords(fullName);
        CloudFileOperator folderRequests = new CloudFileOperator();
        folderRequests.deleteFolder(fullName, records, new DeleteFolderCallback() {
            @Override
            public void onSuccess() {
                if (folders != null) {
                    Iterator<CloudFolderInfo> it = folders.iterator();
                    while (it.hasNext()) {
                        CloudFolderInfo folder = it.next();
                        // A folder's full path is its name alone when the prefix is blank, and
                        // prefix/name otherwise; only the entry whose full path equals fullName is
                        // removed.
                        if(StringUtil.isBlank(folder.newFolderNamePrefix)) {
                            if (folder.newFolderName.equals(fullName)) {
                                it.remove();
                            }
                        } else {
                            if ((folder.newFolderNamePrefix+"/"+folder.newFolderName).equals(fullName)){
                                it.remove();
                            }
                        }
                    }
                }

                // Files at fullName and at every path below it are dropped; removeAll finds them
                // through CloudFileInfo equality.
                ArrayList<CloudFileInfo> deledFiles = getFilesUnder(fullName);
                allFiles.removeAll(deledFiles);

                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onFail(String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        });
    }


    /**
     * Deletes cloud items with delFile type 0 and, on success, removes each from allFiles and
     * lowers the count of the folder its subtitle names.
     */
    public void deleteFiles(ArrayList<ItemInfo> items, ResultCallback callback) {
        LocalAppManager fileRequests = new LocalAppManager();
        fileRequests.delFile(0, items, new ResultCallback() {
            @Override
            public void onSuccess() {
                for (ItemInfo item : items) {
                    // A new CloudFileInfo built from the item finds the cached entry through
                    // equals.
                    CloudFileInfo fileInfo = new CloudFileInfo(item);
                    allFiles.remove(fileInfo);
                    if (folders != null) {
                        // subtitle holds the taskId that FileRecordMapper stores; items with an
                        // empty one change no folder count.
                        if (!TextUtils.isEmpty(item.subtitle)) {
                            LoginInfo user = new LoginInfo();
                            user.account = item.subtitle;
                            CloudFolderInfo folderInfo = new CloudFolderInfo(user);
                            // The probe carries only the name, so the match depends on
                            // CloudFolderInfo equality; with no match nothing changes.
                            int index = folders.indexOf(folderInfo);
                            if(index != -1) {
                                CloudFolderInfo f = folders.get(index);
                                f.count--;
                                folders.set(index, f);
                                Collections.sort(folders);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        });
    }

    /**
     * Converts each backup entry to an ItemInfo, deletes them with delFile type 1, and on success
     * drops the matching entries from backupFiles.
     */
    public void deleteBackupFiles(ArrayList<CloudFileInfo> deledFiles, ResultCallback callback) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        for (CloudFileInfo cloudFileInfo : deledFiles) {
            items.add(cloudFileInfo.toShareItem());
        }

        LocalAppManager fileRequests = new LocalAppManager();
        fileRequests.delFile(1, items, new ResultCallback() {
            @Override
            public void onSuccess() {
                for (ItemInfo item : items) {
                    CloudFileInfo fileInfo = new CloudFileInfo(item);
                    backupFiles.remove(fileInfo);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        });

    }

    /**
     * Routes by belong: 2 goes to the backup list with from and taskId, and any other value goes
     * to the cloud list, whose record type comes from fileInfo.from, so from is unused there.
     */
    public void uploadLocalFile(LocalFileInfo fileInfo, int from, String taskId, String cosPath, IdCallback callback) {
        if (fileInfo.belong != 2){
            UploadFileItem uploadFileItem = new UploadFileItem(fileInfo, taskId);
            uploadCloudFile(uploadFileItem, cosPath, callback);
        } else {
            uploadBackupFile(fileInfo, from, taskId, cosPath, callback);
        }
    }

    /**
     * Uploads a cloud file and, on success, replaces or adds its entry in allFiles and raises the
     * count of the folders named by taskId.
     */
    public void uploadCloudFile(UploadFileItem item, String cosPath, IdCallback callback) {
        ItemInfo record = FileRecordMapper.toRecordFromTask(item);
        // createTime is the local time at the moment the request is built.
        record.createTime = System.currentTimeMillis();

        if (item.fileInfo.extra == null) {
            FileCacheManager.processRecord(record);
        }

        CloudFileInfo fileInfo = new CloudFileInfo(record);
        // The flag is set on this probe before indexOf, so the lookup uses CloudFileInfo's
        // comparison for that flag to find the cached entry this upload replaces.
        fileInfo.compareForOpContent = true;
        int index = allFiles.indexOf(fileInfo);
        ItemInfo oldItem = null;
        // A found entry goes with the request as oldItem and is removed from the cache after
        // success.
        if (index != -1) {
            CloudFileInfo oldInfo = allFiles.get(index);
            oldItem = oldInfo.toShareItem();
        }

        LocalAppManager fileRequests = new LocalAppManager();
        final ItemInfo finalOldItem = oldItem;
        fileRequests.getUploadResult(0, record, finalOldItem, item.fileInfo.extra, new IdCallback() {
            @Override
            public void onSuccess(long id) {
                Log.i(TAG, "getUploadResult");
                if (allFiles != null) {
                    if (finalOldItem == null) {
                        CloudFileInfo cloudFile = new CloudFileInfo(record);
                        cloudFile.operType = 1;
                        cloudFile.opTimestamp = id;
                        cloudFile.cosPath = cosPath;

                        // Files that carry extra are never added to allFiles, though an old entry
                        // is still removed.
                        if (item.fileInfo.extra == null) {
                            allFiles.add(cloudFile);
                        }
                    } else {
                        CloudFileInfo oldFile = new CloudFileInfo(finalOldItem);
                        allFiles.remove(oldFile);
                        CloudFileInfo cloudFile = new CloudFileInfo(record);
                        cloudFile.operType = 1;
                        cloudFile.opTimestamp = id;
                        cloudFile.cosPath = cosPath;

                        if (item.fileInfo.extra == null) {
                            allFiles.add(cloudFile);
                        }

                    }
                }

                // Every folder whose newFolderName equals taskId gets its count raised by one,
                // matching on the name only; the list is not resorted here.
                if (!TextUtils.isEmpty(item.taskId) && folders != null) {
                    for (CloudFolderInfo folderInfo : folders) {
                        if (folderInfo.newFolderName.equals(item.taskId)) {
                            folderInfo.count++;
                        }
                    }
                }

                if (callback != null) {
                    callback.onSuccess(id);
                }

            }

            @Override
            public void onFail(String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        });
    }


    /**
     * Backup counterpart of uploadCloudFile: the record comes from toFileRecord, no extra is sent,
     * and the new entry is always added.
     */
    private void uploadBackupFile(LocalFileInfo fileInfo, int from, String taskId, String cosPath, IdCallback callback) {
        ItemInfo record = FileRecordMapper.toFileRecord(fileInfo, from, taskId);
        record.createTime = System.currentTimeMillis();

        CloudFileInfo cloudFileInfo = new CloudFileInfo(record);
        cloudFileInfo.compareForOpContent = true;
        // Same probe as in uploadCloudFile: the flag is set before indexOf so an existing backup
        // entry for this file is found.
        int index = backupFiles.indexOf(cloudFileInfo);
        ItemInfo oldItem = null;
        if (index != -1) {
            CloudFileInfo oldBackpFile = backupFiles.get(index);
            oldItem = oldBackpFile.toShareItem();
        }

        LocalAppManager fileRequests = new LocalAppManager();
        final ItemInfo finalOldItem = oldItem;
        fileRequests.getUploadResult(1, record, finalOldItem, null, new IdCallback() {
            @Override
            public void onSuccess(long id) {
                Log.i(TAG, "getUploadResult");
                if (backupFiles != null) {
                    if (finalOldItem == null) {
                        CloudFileInfo cloudFileInfo = new CloudFileInfo(record);
                        cloudFileInfo.operType = 1;
                        cloudFileInfo.opTimestamp = id;
                        cloudFileInfo.cosPath = cosPath;
                        backupFiles.add(cloudFileInfo);
                    } else {
                        CloudFileInfo oldBackpFile = new CloudFileInfo(finalOldItem);
                        // The replaced entry is removed first, then the new one with id and
                        // cosPath is appended at the end.
                        backupFiles.remove(oldBackpFile);
                        CloudFileInfo cloudFileInfo = new CloudFileInfo(record);
                        cloudFileInfo.operType = 1;
                        cloudFileInfo.opTimestamp = id;
                        cloudFileInfo.cosPath = cosPath;
                        backupFiles.add(cloudFileInfo);
                    }
                }

                if (callback != null) {
                    callback.onSuccess(id);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorMsg);
                }
            }
        });
    }


    /**
     * Returns direct files only, by exact prefix match; null means root. Example: a file with
     * prefix "a/b" is returned for "a/b" but not for "a".
     */
    public ArrayList<CloudFileInfo> getFilesIn(String folderName) {
        if (allFiles == null || allFiles.isEmpty()) {
            return new ArrayList<CloudFileInfo>();
        }
        if (folderName == null) {
            folderName = "";
        }
        ArrayList<CloudFileInfo> result = new ArrayList<>();
        for (int i = 0; i < allFiles.size(); i++) {
            if (folderName.equals(allFiles.get(i).prefix))
                result.add(allFiles.get(i));
        }
        return result;
    }

    /**
     * Returns folders whose prefix equals folderName exactly, skipping blank names and equal
     * duplicates; a null prefix never matches, even for "".
     */
    public ArrayList<CloudFolderInfo> getFoldersIn(String folderName) {
        if (this.folders == null || this.folders.isEmpty()) {
            return new ArrayList<CloudFolderInfo>();
        }
        if (folderName == null) {
            folderName = "";
        }
        ArrayList<CloudFolderInfo> tmp = new ArrayList<>();
        for (int i = 0; i < this.folders.size(); i++) {
            CloudFolderInfo folder = this.folders.get(i);
            if (folderName.equals(folder.newFolderNamePrefix)) {
                if(!StringUtil.isBlank(folder.newFolderName)) {
                    if (!tmp.contains(folder)) {
                        tmp.add(folder);
                    }
                }
            }

        }
        return tmp;
    }

    /**
     * Top level means a blank prefix (null, empty or whitespace); unlike getFoldersIn there is no
     * name check and no duplicate removal.
     */
    private ArrayList<CloudFolderInfo> getTopFolders() {
        if (this.folders == null || this.folders.isEmpty()) {
            return new ArrayList<CloudFolderInfo>();
        }
        ArrayList<CloudFolderInfo> tmp = new ArrayList<>();
        for (int i = 0; i < this.folders.size(); i++) {
            CloudFolderInfo folder = this.folders.get(i);
            if (StringUtil.isBlank(folder.newFolderNamePrefix)) {
                tmp.add(folder);
            }

        }
        return tmp;
    }

    /**
     * 取出该路径和所有子路径下的ItemInfo文件
     */
    @NonNull
    private ArrayList<ItemInfo> toRecords(String folder) {
        // A null or empty folder yields every cached file, because getFilesUnder treats empty as
        // the whole tree.
        ArrayList<ItemInfo> records = new ArrayList<>();
        List<CloudFileInfo> files = getFilesUnder(folder);
        for (int i = 0; i < files.size(); i++) {
            records.add(files.get(i).toShareItem());
        }
        return records;
    }

    /**
     * Recursive match: "a" selects prefixes "a" and "a/b" but not "ab", because deeper matches
     * need the trailing slash.
     */
    private ArrayList<CloudFileInfo> getFilesUnder(String folderNamePrefix) {
        if (this.allFiles == null || this.allFiles.isEmpty()) {
            return new ArrayList<CloudFileInfo>();
        }
        if (folderNamePrefix == null) {
            folderNamePrefix = "";
        }
        ArrayList<CloudFileInfo> tmp = new ArrayList<>();
        for (int i = 0; i < this.allFiles.size(); i++) {
            String prefix = this.allFiles.get(i).prefix;
            if (folderNamePrefix.isEmpty() || prefix.equals(folderNamePrefix) || prefix.startsWith(folderNamePrefix + "/"))
                tmp.add(this.allFiles.get(i));
        }
        return tmp;
    }


    /**
     * Called by whenLoaded with backupFiles, whether the load succeeded or failed.
     */
    public interface FileListListener {
        void onFilesLoaded(ArrayList<CloudFileInfo> cloudFiles);
    }

}
