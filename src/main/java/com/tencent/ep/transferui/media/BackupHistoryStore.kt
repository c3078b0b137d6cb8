/*
 * Persists each PC's backup history as a JSON array in one file per pcDeviceId under the app's
 * files directory, newest entry first and capped at 200. One process-wide instance, built from the
 * application context, owns a single read-write lock. add and clear take the write lock and load
 * takes the read lock, so add's read, prepend, trim and write run as one unit. readListInternal
 * and writeListInternal do all the JSON conversion and rely on their caller holding the lock.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.ranges.coerceAtLeast
import org.json.JSONArray
import org.json.JSONObject

/**
 * 备份历史记录持久化存储
 *
 * 存储位置：context.filesDir/backup_history/{pcDeviceId}.json
 * 每台 PC 最多保留 200 条记录，超出时自动淘汰最旧的记录。
 *
 * 线程安全：
 * - 使用 ReentrantReadWriteLock 保护并发读写
 * - 所有文件操作在锁内完成
 */
class BackupHistoryStore private constructor(private val context: Context) {

    companion object {
        private const val TAG = "BackupHistoryStore"
        private const val DIR_NAME = "backup_history"
        private const val MAX_HISTORY_PER_DEVICE = 200

        @Volatile
        private var instance: BackupHistoryStore? = null

        private val VIDEO_EXTS = setOf(
            "mp4", "mov", "mkv", "avi", "3gp", "webm", "m4v", "mpeg", "mpg", "wmv"
        )

        fun getInstance(context: Context): BackupHistoryStore =
            instance ?: synchronized(this) {
                instance ?: BackupHistoryStore(context.applicationContext).also { instance = it }
            }

        /**
         * Directory segments win over the extension, and "/videos/" is checked before "/photos/".
         * "DCIM/Videos/a.jpg" is a video, while "x/Photos/clip.mp4" is not. Only paths with
         * neither segment use the extension: "a\b.MOV" becomes "a/b.mov", giving "mov" and true,
         * and a name without a dot gives "" and false.
         */
        fun isVideoPath(path: String): Boolean {
            val normalized = path.replace('\\', '/').lowercase(Locale.US)
            if (normalized.contains("/media/videos/") || normalized.contains("/videos/")) return true
            if (normalized.contains("/media/photos/") || normalized.contains("/photos/")) return false
            val ext = normalized.substringAfterLast('.', "")
            return ext in VIDEO_EXTS
        }
    }

    enum class BackupTrigger {
        MANUAL,
        AUTO,
        MIGRATION,
        RESTORE,
        DELETE
    }

    enum class BackupResult {
        SUCCESS,
        FAILED,
        PARTIAL
    }

    data class BackupHistoryEntry(
        val backupId: String,
        val pcDeviceId: String,
        val trigger: BackupTrigger,
        val result: BackupResult,
        val photoCount: Int,
        val videoCount: Int,
        val totalSize: Long,
        val timestamp: Long,
        val errorMessage: String = ""
    ) {
        /**
         * PARTIAL counts as success and only FAILED makes this false. writeListInternal stores
         * this value under "success".
         */
        val success: Boolean
            get() = result != BackupResult.FAILED

        /**
         * For example, 3 photos and 0 videos give only the photo part, and 2 photos and 1 video
         * give both parts joined by "、". When both counts are non-positive, the fixed no-new-items
         * text is returned.
         */
        fun contentDescription(): String {
            if (photoCount <= 0 && videoCount <= 0) return "无新增照片和视频"
            return buildList {
                if (photoCount > 0) add("$photoCount 张照片")
                if (videoCount > 0) add("$videoCount 个视频")
            }.joinToString("、")
        }
    }

    // 历史目录：filesDir/backup_history/
    private val historyDir: File by lazy {
        // Every use of this path happens inside lock.read or lock.write, so the directory is first
        // created under the lock.
        File(context.filesDir, DIR_NAME).apply {
            if (!exists()) mkdirs()
        }
    }

    /**
     * Readers can overlap with each other, but a write never runs while any read or other write is
     * in progress.
     */
    private val lock = ReentrantReadWriteLock()

    fun add(pcDeviceId: String, entry: BackupHistoryEntry) {
        if (pcDeviceId.isEmpty()) {
            TransferLog.w(TAG, "add: pcDeviceId 为空，跳过")
            return
        }
        // Holding the write lock across the whole read-modify-write stops two concurrent adds from
        // both reading the old list and losing one entry.
        lock.write {
            try {
                val current = readListInternal(pcDeviceId).toMutableList()
                // Inserting at index 0 keeps the list newest first, so trimming from index 200
                // drops the oldest entries. For example, 200 stored entries plus one new entry
                // make 201, and the entry at index 200 is removed.
                current.add(0, entry)
                if (current.size > MAX_HISTORY_PER_DEVICE) {
                    current.subList(MAX_HISTORY_PER_DEVICE, current.size).clear()
                }
                writeListInternal(pcDeviceId, current)
                TransferLog.i(
                    TAG,
                    "add: pcDeviceId=$pcDeviceId, trigger=${entry.trigger}, result=${entry.result}, total=${current.size}"
                )
            } catch (e: Exception) {
                // The exception is logged and swallowed, so callers get no signal that the write
                // failed. The write block still releases the lock.
                TransferLog.e(TAG, "add 失败: ${e.message}", e)
            }
        }
    }

    fun recordDelete(pcDeviceId: String, photoCount: Int, videoCount: Int) {
        if (pcDeviceId.isEmpty()) {
            TransferLog.w(TAG, "recordDelete: pcDeviceId 为空，跳过")
            return
        }
        // The method stops here only when both counts are non-positive. If one count is negative
        // and the other positive, coerceAtLeast below turns the negative one into 0.
        if (photoCount <= 0 && videoCount <= 0) {
            TransferLog.i(TAG, "recordDelete: 无成功删除，跳过")
            return
        }
        // Going through add applies the same empty-id check, 200-entry cap and locking as other
        // records. totalSize is fixed at 0.
        add(
            pcDeviceId,
            BackupHistoryEntry(
                backupId = "del_${System.currentTimeMillis()}",
                pcDeviceId = pcDeviceId,
                trigger = BackupTrigger.DELETE,
                result = BackupResult.SUCCESS,
                photoCount = photoCount.coerceAtLeast(0),
                videoCount = videoCount.coerceAtLeast(0),
                totalSize = 0L,
                timestamp = System.currentTimeMillis()
            )
        )
    }

    fun load(pcDeviceId: String): List<BackupHistoryEntry> {
        if (pcDeviceId.isEmpty()) return emptyList()
        // Because read is inline, this return leaves load directly, and the lock is released on
        // the way out.
        lock.read {
            return readListInternal(pcDeviceId)
        }
    }

    fun clear(pcDeviceId: String) {
        lock.write {
            // After the file is deleted, load returns an empty list, because readListInternal
            // treats a missing file as having no history.
            val file = File(historyDir, "$pcDeviceId.json")
            if (file.exists()) {
                file.delete()
                TransferLog.i(TAG, "clear: 已清除 pcDeviceId=$pcDeviceId 的历史记录")
            }
        }
    }

    /**
     * Entries are returned in file order, which is newest first. pcDeviceId is taken from the
     * argument, because writeListInternal never stores it in the JSON.
     */
    private fun readListInternal(pcDeviceId: String): List<BackupHistoryEntry> {
        val file = File(historyDir, "$pcDeviceId.json")
        if (!file.exists()) return emptyList()
        return try {
            val text = file.readText()
            val array = JSONArray(text)
            val result = mutableListOf<BackupHistoryEntry>()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                // result 字段缺失或无法识别时，按 errorMessage 与 success 字段推断
                val resultStr = obj.optString("result")
                // Fallback for a missing or unknown "result": errorMessage "USER_END_TRANSFER"
                // gives PARTIAL. Otherwise, a missing or false "success" gives FAILED, because
                // optBoolean defaults to false. Only "success": true gives SUCCESS.
                val parsedResult = when (resultStr) {
                    "SUCCESS" -> BackupResult.SUCCESS
                    "FAILED" -> BackupResult.FAILED
                    "PARTIAL" -> BackupResult.PARTIAL
                    else -> {
                        // errorMessage 为 USER_END_TRANSFER 时视为部分完成
                        if (obj.optString("errorMessage") == "USER_END_TRANSFER") {
                            BackupResult.PARTIAL
                        } else if (!obj.optBoolean("success")) {
                            BackupResult.FAILED
                        } else {
                            BackupResult.SUCCESS
                        }
                    }
                }
                result.add(
                    BackupHistoryEntry(
                        backupId = obj.optString("backupId"),
                        pcDeviceId = pcDeviceId,
                        trigger = when (obj.optString("trigger")) {
                            "AUTO" -> BackupTrigger.AUTO
                            "MANUAL" -> BackupTrigger.MANUAL
                            "MIGRATION" -> BackupTrigger.MIGRATION
                            "RESTORE" -> BackupTrigger.RESTORE
                            "DELETE" -> BackupTrigger.DELETE
                            else -> BackupTrigger.MANUAL
                        },
                        result = parsedResult,
                        photoCount = obj.optInt("photoCount"),
                        videoCount = obj.optInt("videoCount"),
                        totalSize = obj.optLong("totalSize"),
                        timestamp = obj.optLong("timestamp"),
                        errorMessage = obj.optString("errorMessage", "")
                    )
                )
            }
            result
        } catch (e: Exception) {
            // Any single bad element, such as a non-object, throws. The whole file then reads as
            // empty, and the next add overwrites it.
            TransferLog.e(TAG, "读取历史记录失败: ${e.message}", e)
            emptyList()
        }
    }

    private fun writeListInternal(pcDeviceId: String, list: List<BackupHistoryEntry>) {
        val array = JSONArray()
        list.forEach { entry ->
            array.put(JSONObject().apply {
                put("backupId", entry.backupId)
                put("trigger", entry.trigger.name)
                put("result", entry.result.name)
                put("success", entry.success)
                put("photoCount", entry.photoCount)
                put("videoCount", entry.videoCount)
                put("totalSize", entry.totalSize)
                put("timestamp", entry.timestamp)
                put("errorMessage", entry.errorMessage)
            })
        }
        val file = File(historyDir, "$pcDeviceId.json")
        // writeText replaces the entire file with the list that add has already capped.
        file.writeText(array.toString())
    }
}
