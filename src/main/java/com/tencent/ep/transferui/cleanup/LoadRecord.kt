/*
 * Loads the saved backup record for deviceId and keeps only the photos and videos whose contentId
 * still exists on the device. When any entries are dropped, it writes the pruned record back to
 * disk. It then publishes both lists on the main thread and refreshes the filtered view.
 */
package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.BackupRecordStore
import com.tencent.ep.transferui.media.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * loadRecord()：从备份记录加载照片和视频，过滤掉设备上已删除的条目。
 */
private suspend fun CleanupSpaceActivity.loadRecordFromBackup() {
    // 第1步：从磁盘加载备份记录
    val record = BackupRecordStore.getInstance(this).load(deviceId)
    // When there is no saved record, both lists are cleared rather than left stale, and the view
    // is still refreshed.
    if (record == null) {
        withContext(Dispatchers.Main) {
            allPhotos = emptyList()
            allVideos = emptyList()
            applyFilterAndRefresh()
        }
        return
    }

    // 第2步：按手机上现存的 contentId 集合过滤已删除文件
    val deviceContentIds = queryExistingMediaIds()

    // For example, 10 recorded photos with 2 contentIds gone give 8 valid photos; if all 3 videos
    // remain, filtered is 2 and the record is saved.
    val validPhotos = mutableListOf<MediaItem>()
    for (photo in record.photos) {
        if (photo.contentId in deviceContentIds) validPhotos.add(photo)
    }

    val validVideos = mutableListOf<MediaItem>()
    for (video in record.videos) {
        if (video.contentId in deviceContentIds) validVideos.add(video)
    }

    // 第3步：若过滤掉了文件，将新记录写回 BackupRecordStore
    val filtered = (record.photos.size - validPhotos.size) + (record.videos.size - validVideos.size)
    if (filtered > 0) {
        TransferLog.i("CleanupSpaceActivity", "loadRecord: 过滤掉 $filtered 个已删除文件，同步更新磁盘记录")
        BackupRecordStore.getInstance(this).save(deviceId, validPhotos, validVideos)
    }

    // 第4步：一次性切回主线程更新 UI 状态
    withContext(Dispatchers.Main) {
        allPhotos = validPhotos
        allVideos = validVideos
        TransferLog.i("CleanupSpaceActivity", "加载备份记录: photos=${allPhotos.size} videos=${allVideos.size}")
        applyFilterAndRefresh()
    }
}
