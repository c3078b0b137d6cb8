package com.tencent.ep.transferui.cleanup

import android.content.Context

import com.tencent.ep.transferui.media.BackupRecordStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * 已传到电脑的文件记录（清理空间页据此判断哪些本地文件可以释放）。
 *
 * 记录取自该设备最近一次成功保存的备份记录 [BackupRecordStore]：照片与视频的
 * 相对目录 + 文件名写入 `remotePaths`。
 */
object GetbackRecordRepo {

    /**
     * 该设备最近一次成功备份的记录 JSON；没有记录或记录里没有文件时为 null。
     */
    suspend fun getLatestSuccessJson(context: Context, deviceId: String): String? =
        withContext(Dispatchers.IO) {
            val record = BackupRecordStore.getInstance(context).load(deviceId) ?: return@withContext null
            val items = record.photos + record.videos
            if (items.isEmpty()) return@withContext null
            val paths = JSONArray()
            for (item in items) {
                val dir = item.relativePath.trimEnd('/')
                paths.put(if (dir.isEmpty()) item.name else "$dir/${item.name}")
            }
            JSONObject()
                .put("deviceId", deviceId)
                .put("savedAt", record.savedAt)
                .put("remotePaths", paths)
                .toString()
        }
}
