/*
 * Stores the photo and video MediaItem lists for each device id as one JSON file under the app's
 * files directory, and reads them back. A single shared instance comes from getInstance. save
 * rewrites the whole record each time, and load parses it into a Record. removeDeleted runs load,
 * filter and save in turn, so it does nothing unless a record file already exists. Read and write
 * errors are logged instead of thrown, and load returns null when one occurs.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import android.net.Uri
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 后向传输备份记录存取
 * 持久化到 filesDir/backup_records/{deviceId}.json
 */
class BackupRecordStore private constructor(private val context: Context) {

    companion object {
        private const val TAG = "BackupRecordStore"

        @Volatile
        private var instance: BackupRecordStore? = null

        @JvmStatic
        fun getInstance(context: Context): BackupRecordStore {
            // The @Volatile field and the second null check inside synchronized mean that racing
            // threads still build only one instance; the application context is kept instead of
            // the caller's context.
            return instance ?: synchronized(this) {
                instance ?: BackupRecordStore(context.applicationContext).also { instance = it }
            }
        }
    }

    data class Record(
        val deviceId: String,
        val photos: List<MediaItem>,
        val videos: List<MediaItem>,
        val savedAt: Long,
    ) {
        /** 截图（按 relativePath 中是否包含 Screenshot 判断，忽略大小写） */
        fun getScreenshots(): List<MediaItem> = photos.filter {
            // Screenshots are found by a case-insensitive substring match, so a path such as
            // "Pictures/Screenshots/" matches. getPurePhotos is the exact complement, so each
            // photo lands in exactly one of the two lists.
            it.relativePath.contains("Screenshot", ignoreCase = true)
        }

        /** 原图（非截图、非视频） */
        fun getPurePhotos(): List<MediaItem> = photos.filter {
            !it.relativePath.contains("Screenshot", ignoreCase = true)
        }
    }

    /**
     * The directory is created on first access, not when the store is constructed.
     */
    private val recordDir: File by lazy {
        File(context.filesDir, "backup_records").also {
            if (!it.exists()) it.mkdirs()
        }
    }

    fun save(deviceId: String, photos: List<MediaItem>, videos: List<MediaItem>) {
        if (deviceId.isEmpty()) {
            TransferLog.w(TAG, "save: deviceId 为空，跳过")
            return
        }
        val file = File(recordDir, "$deviceId.json")
        val photosArr = JSONArray().apply { photos.forEach { put(mediaItemToJson(it)) } }
        val videosArr = JSONArray().apply { videos.forEach { put(mediaItemToJson(it)) } }
        val json = JSONObject().apply {
            put("deviceId", deviceId)
            // savedAt is stamped at write time, so a removeDeleted pass also refreshes it.
            put("savedAt", System.currentTimeMillis())
            put("photos", photosArr)
            put("videos", videosArr)
        }
        // The file is overwritten as a whole; a failure is only logged, so callers cannot tell
        // whether the save succeeded.
        try {
            file.writeText(json.toString())
            TransferLog.i(TAG, "保存备份记录: deviceId=$deviceId photos=${photos.size} videos=${videos.size}")
        } catch (e: Exception) {
            TransferLog.e(TAG, "保存备份记录失败: ${e.message}", e)
        }
    }

    fun load(deviceId: String): Record? {
        val file = File(recordDir, "$deviceId.json")
        // A missing file yields null, the same as a parse failure in the catch below.
        if (!file.exists()) return null
        return try {
            val json = JSONObject(file.readText())
            val photos = parseList(json.optJSONArray("photos"))
            val videos = parseList(json.optJSONArray("videos"))
            // An absent savedAt reads as 0.
            Record(deviceId, photos, videos, json.optLong("savedAt", 0))
        } catch (e: Exception) {
            TransferLog.e(TAG, "读取备份记录失败: ${e.message}", e)
            null
        }
    }

    fun clear(deviceId: String) {
        val file = File(recordDir, "$deviceId.json")
        if (file.exists()) {
            file.delete()
            TransferLog.i(TAG, "清除备份记录: deviceId=$deviceId")
        }
    }

    /**
     * 从记录中移除指定 ID 的媒体项并持久化
     * @param deletedIds 要移除的媒体 ID 集合
     */
    fun removeDeleted(deviceId: String, deletedIds: Set<String>) {
        if (deviceId.isEmpty() || deletedIds.isEmpty()) return
        // Without an existing record there is nothing to filter, so no file is created.
        val record = load(deviceId) ?: return
        val photos = record.photos.filterNot { deletedIds.contains(it.id) }
        val videos = record.videos.filterNot { deletedIds.contains(it.id) }
        save(deviceId, photos, videos)
        // The counts come from list sizes before and after filtering: 10 photos with 3 matching
        // ids logs 3 removed photos.
        TransferLog.i(TAG, "更新备份记录: 移除 ${record.photos.size - photos.size} 照片 + ${record.videos.size - videos.size} 视频")
    }

    // ---- JSON 序列化 ----

    private fun mediaItemToJson(m: MediaItem): JSONObject = JSONObject().apply {
        put("id", m.id)
        put("name", m.name)
        put("uri", m.uri.toString())
        put("size", m.size)
        put("modTime", m.modTime)
        put("width", m.width)
        put("height", m.height)
        put("relativePath", m.relativePath)
        put("contentId", m.contentId)
        put("duration", m.duration)
    }

    private fun parseList(arr: JSONArray?): List<MediaItem> {
        if (arr == null) return emptyList()
        // The array length serves only as a capacity hint; entries that are not objects are
        // skipped.
        return buildList(arr.length()) {
            for (i in 0 until arr.length()) {
                // Missing fields fall back through opt* to an empty string or 0 rather than
                // failing the whole list.
                arr.optJSONObject(i)?.let { obj ->
                    add(
                        MediaItem(
                            id = obj.optString("id"),
                            name = obj.optString("name"),
                            uri = Uri.parse(obj.optString("uri")),
                            size = obj.optLong("size"),
                            modTime = obj.optLong("modTime"),
                            width = obj.optInt("width"),
                            height = obj.optInt("height"),
                            relativePath = obj.optString("relativePath"),
                            contentId = obj.optLong("contentId"),
                            duration = obj.optLong("duration"),
                        )
                    )
                }
            }
        }
    }
}
