/*
 * Builds one device's backup summary from a single history load. Successful entries give the
 * backed-up count, taken from the newest of them. Success or PARTIAL entries give the record count
 * and the last backup time. Any exception is logged and returns an all-default summary.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.BackupHistoryStore

/** 从 [BackupHistoryStore] 读取/统计某台设备的备份统计。 */
object DeviceBackupSummaryLoader {

    private const val TAG = "DeviceBackupSummary"

    fun load(context: Context, deviceId: String): DeviceBackupSummary {
        return try {
            val history = BackupHistoryStore.getInstance(context).load(deviceId)
            // 成功记录：取最新一条的照片数+视频数作为已备份数。
            val success = history.filter { it.success }
            val latest = success.maxByOrNull { it.timestamp }
            // For example, if the newest success has 120 photos and 8 videos, the count is 128; if
            // there is no success, it is 0.
            val backedUp = if (latest != null) latest.photoCount + latest.videoCount else 0

            // “备份记录”：成功传输 或 部分成功——不含失败。
            val records = history.filter {
                it.success || it.result == BackupHistoryStore.BackupResult.PARTIAL
            }
            val snapshotCount = records.size
            val recentRecord = records.maxByOrNull { it.timestamp }
            // The raw timestamp is turned into a string as it is. It is empty only when no success
            // or PARTIAL entry exists.
            val lastTime = if (recentRecord != null) recentRecord.timestamp.toString() else ""

            // The log line shows only the first 8 characters of deviceId.
            TransferLog.d(
                TAG,
                "deviceId=${deviceId.take(8)} latest='$lastTime', " +
                    "history=$snapshotCount, backedUp=$backedUp"
            )
            DeviceBackupSummary(snapshotCount, backedUp, lastTime)
        } catch (e: Exception) {
            TransferLog.e(TAG, "加载备份统计失败: ${e.message}")
            DeviceBackupSummary()
        }
    }

}
