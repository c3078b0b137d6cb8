/*
 * Converts between local file descriptions and the ItemInfo records sent in upload requests,
 * reusing ItemInfo's generic fields: id holds the file name, duration the size, updateTime the
 * modification time, url the parent directory, subtitle the taskId, title the SHA-1 and author the
 * unique id.
 */
package com.tencent.protocol;

import app.cloud.model.FileExtra;
import app.cloud.model.ItemInfo;
import app.cloud.model.TripleTextRecord;

import app.upload.UploadFileItem;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import cache.FileCacheManager;
import uniqueid.DownloadNotifier;

import java.io.File;

public class FileRecordMapper {
    /**
     * Builds a backup-upload record; the size is read from the file on disk, and the app fields go
     * into extInfo and tag, with null turned into an empty string.
     */
    public static ItemInfo toFileRecord(LocalFileInfo fileInfo, int from, String taskId) {
        File file = new File(fileInfo.path);
        ItemInfo itemRecord = new ItemInfo();

        FileCacheManager.processLocalFile(fileInfo, taskId);
        itemRecord.id = fileInfo.name;
        itemRecord.duration = file.length();
        itemRecord.updateTime = file.lastModified();
        itemRecord.url = file.getParent();
        itemRecord.subtitle = taskId;
        itemRecord.title = FileHashUtil.computeSha1(file);
        itemRecord.type = from;
        itemRecord.author = DownloadNotifier.getInstance().getUniqueId(file);

        itemRecord.extInfo = new TripleTextRecord();
        itemRecord.extInfo.appId = StringUtil.nullToEmpty(fileInfo.version);
        itemRecord.tag = StringUtil.nullToEmpty(fileInfo.previewUrl);
        itemRecord.extInfo.label = StringUtil.nullToEmpty(fileInfo.appName);
        itemRecord.extInfo.token = StringUtil.nullToEmpty(fileInfo.packageName);

        return itemRecord;
    }


    public static ItemInfo toRecordFromTask(UploadFileItem uploadFileItem) {
        ItemInfo itemInfo = new ItemInfo();
        File file = new File(uploadFileItem.fileInfo.path);
        itemInfo.id = uploadFileItem.fileInfo.name;
        // The size is taken from the task's fileInfo, not read from disk, and no extInfo is set.
        itemInfo.duration = uploadFileItem.fileInfo.size;
        itemInfo.updateTime = file.lastModified();
        itemInfo.url = file.getParent();
        itemInfo.subtitle = uploadFileItem.taskId;
        itemInfo.title = FileHashUtil.computeSha1(file); //sha
        itemInfo.type = uploadFileItem.fileInfo.from;
        itemInfo.author = DownloadNotifier.getInstance().getUniqueId(file);
        return itemInfo;
    }

    /**
     * Reverses toRecordFromTask: url "/d" and id "f.txt" give path "/d/f.txt"; the new task gets
     * an empty taskId.
     */
    public static UploadFileItem toLocalTask(ItemInfo itemInfo, FileExtra extra) {
        LocalFileInfo localFileInfo = new LocalFileInfo();
        localFileInfo.path = itemInfo.url + File.separator + itemInfo.id;
        localFileInfo.size = itemInfo.duration;
        localFileInfo.time = itemInfo.updateTime;
        localFileInfo.name = itemInfo.id;
        localFileInfo.uniqueId = itemInfo.author;
        localFileInfo.extra = extra;
        return new UploadFileItem(localFileInfo, "");
    }
}
