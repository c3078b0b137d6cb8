/*
 * Merges the phone's local backup/delete history and its restore history for one PC into a single
 * SnapshotItem list, newest first. load reads each store in its own try block, so if one store
 * fails the entries from the other are still returned. Both converters store the entry timestamp
 * as a string, and parseTimestampMs turns it back into milliseconds for sorting.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.model.BackupType
import com.tencent.ep.transferui.model.SnapshotItem
import com.tencent.ep.transferui.model.SnapshotResult
import kotlin.jvm.JvmStatic

/**
 * 把手机本地的备份 / 删除历史（[BackupHistoryStore]）和还原历史（[RestoreHistoryStore]）
 * 转成 [SnapshotItem] 列表。
 */
object LocalDeviceHistoryLoader {

    private const val TAG = "LocalDeviceHistoryLoader"

    @JvmStatic
    fun load(context: Context, pcDeviceId: String): List<SnapshotItem> {
        // An empty id returns an empty list without opening either store.
        if (pcDeviceId.isEmpty()) return emptyList()
        val out = ArrayList<SnapshotItem>()
        // These counts are only used for the log line below.
        var backupCount = 0
        var restoreCount = 0
        try {
            val store = BackupHistoryStore.getInstance(context)
            store.load(pcDeviceId).forEach {
                out.add(it.toSnapshotItem())
                backupCount++
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "加载备份历史失败: ${e.message}")
        }
        try {
            val store = RestoreHistoryStore.getInstance(context)
            store.load(pcDeviceId).forEach {
                out.add(it.toSnapshotItem())
                restoreCount++
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "加载还原历史失败: ${e.message}")
        }
        TransferLog.i(
            TAG,
            "load: pcDeviceId=$pcDeviceId, 备份/删除=$backupCount 条, 还原=$restoreCount 条"
        )
        // 最新在前
        return out.sortedByDescending { parseTimestampMs(it.time) }
    }

    private fun BackupHistoryStore.BackupHistoryEntry.toSnapshotItem(): SnapshotItem {
        // This when has no else branch, so every BackupResult value must be mapped here.
        val statusVal = when (result) {
            BackupHistoryStore.BackupResult.SUCCESS -> SnapshotResult.SUCCESS
            BackupHistoryStore.BackupResult.FAILED -> SnapshotResult.FAILED
            BackupHistoryStore.BackupResult.PARTIAL -> SnapshotResult.PARTIAL
        }
        return SnapshotItem(
            id = backupId,
            source = if (trigger == BackupHistoryStore.BackupTrigger.DELETE) "local_delete" else "local_backup",
            time = timestamp.toString(),
            backupType = when (trigger) {
                BackupHistoryStore.BackupTrigger.DELETE -> BackupType.DELETE
                BackupHistoryStore.BackupTrigger.RESTORE -> BackupType.RESTORE
                BackupHistoryStore.BackupTrigger.MIGRATION -> BackupType.MIGRATION
                BackupHistoryStore.BackupTrigger.AUTO -> BackupType.AUTO_BACKUP
                else -> BackupType.FILE_BACKUP
            },
            photoCount = photoCount,
            videoCount = videoCount,
            totalSize = totalSize,
            success = success,
            result = statusVal,
        )
    }

    /**
     * Restore entries pass no totalSize or result, so SnapshotItem's defaults apply to those
     * fields.
     */
    private fun RestoreHistoryStore.RestoreHistoryEntry.toSnapshotItem(): SnapshotItem {
        return SnapshotItem(
            id = restoreId,
            source = "local_restore",
            time = timestamp.toString(),
            backupType = BackupType.RESTORE,
            photoCount = photoCount,
            videoCount = videoCount,
            success = success,
        )
    }

    /**
     * 尽量把纯数字的时间字符串解析为毫秒，解析失败返回 0。
     */
    fun parseTimestampMs(timeString: String): Long =
        try {
            when {
                // Only all-digit strings are parsed; a sign, decimal point or space yields 0.
                timeString.matches(Regex("^\\d+$")) -> {
                    val n = timeString.toLong()
                    // 10 位秒 vs 13 位毫秒
                    if (n < 10_000_000_000L) n * 1000 else n
                }
                else -> 0L
            }
        } catch (_: Exception) {
            // Reached when toLong overflows on a digit string too long for a Long.
            0L
        }
}
