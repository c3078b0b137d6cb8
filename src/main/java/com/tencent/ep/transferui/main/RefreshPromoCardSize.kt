/*
 * Adds up photo and video sizes from the device's stored backup record, then updates the card on
 * the main thread. A missing record or a failed load counts as 0.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.BackupRecordStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 刷新备份空间卡片。
 *
 * 读取该设备的备份记录，累加其中照片与视频的大小；无备份记录或加载失败时记为 0。
 * 随后切到主线程更新卡片。
 */
internal suspend fun DataBackupView.refreshPromoCardSize(deviceId: String) {
    // Any exception is logged and turned into null, so a failed load shows 0 instead of aborting
    // the refresh.
    val backupRecord: BackupRecordStore.Record? = try {
        BackupRecordStore.getInstance(resContext).load(deviceId)
    } catch (e: Exception) {
        TransferLog.w("DataBackupView", "refreshPromoCard: 加载备份记录失败: " + e.message)
        null
    }

    val totalSize: Long = if (backupRecord != null) {
        backupRecord.photos.sumOf { it.size } + backupRecord.videos.sumOf { it.size }
    } else {
        0L
    }

    // Only the card update switches to Main; the load and the sum run on the caller's dispatcher.
    withContext(Dispatchers.Main) { refreshPromoCardUpdate(totalSize) }
}
