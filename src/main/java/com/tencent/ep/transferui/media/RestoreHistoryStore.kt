/*
 * Stores restore history as one JSON array file per PC device ID, with the newest entry first and
 * at most 200 entries. A single shared instance holds a read/write lock, so each add's read,
 * prepend and rewrite runs exclusively, while load calls can run together. Both add and load parse
 * the file through readListInternal, and add saves through writeListInternal.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * 还原历史记录持久化存储。
 *
 * 以 PC 设备 ID 为维度，按设备分别保存还原历史。
 * 每条记录包含还原 ID、状态、文件数量和时间戳。
 *
 * 存储路径：{app_filesDir}/restore_history/{pcDeviceId}.json
 */
class RestoreHistoryStore private constructor(private val context: Context) {

    companion object {
        private const val TAG = "RestoreHistoryStore"
        private const val DIR_NAME = "restore_history"
        private const val MAX_HISTORY_PER_DEVICE = 200

        /**
         * Volatile together with the synchronized re-check in getInstance means only one instance
         * is built, and every thread sees it.
         */
        @Volatile
        private var instance: RestoreHistoryStore? = null

        fun getInstance(context: Context): RestoreHistoryStore {
            return instance ?: synchronized(this) {
                // Keeps the application context rather than the caller's, because the instance
                // stays in a static field.
                instance ?: RestoreHistoryStore(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /** 还原历史条目 */
    data class RestoreHistoryEntry(
        val restoreId: String,
        val pcDeviceId: String,
        val success: Boolean,
        val photoCount: Int,
        val videoCount: Int,
        val timestamp: Long,
        val errorMessage: String = ""
    ) {
        /** 格式化时间显示 */
        fun formattedTime(): String {
            // A new formatter is built on each call, using the device's default locale and time
            // zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return sdf.format(Date(timestamp))
        }
    }

    /**
     * Created on first access, which also creates the directory if it is absent; every
     * {pcDeviceId}.json file lives here.
     */
    private val historyDir: File by lazy {
        File(context.filesDir, DIR_NAME).also {
            if (!it.exists()) it.mkdirs()
        }
    }

    private val lock = ReentrantReadWriteLock()

    /**
     * 添加一条还原历史记录。
     *
     * @param pcDeviceId PC 设备唯一标识
     * @param entry 历史记录条目
     */
    fun add(pcDeviceId: String, entry: RestoreHistoryEntry) {
        // An empty ID only logs a warning and writes nothing.
        if (pcDeviceId.isEmpty()) {
            TransferLog.w(TAG, "add: pcDeviceId 为空，跳过")
            return
        }

        // The write lock stops a concurrent add, clear or load from interleaving with this
        // read-prepend-rewrite.
        lock.write {
            try {
                val list = readListInternal(pcDeviceId).toMutableList()
                list.add(0, entry) // 新记录插入到头部
                // 限制最大数量
                if (list.size > MAX_HISTORY_PER_DEVICE) {
                    // Drops the oldest entries from the end: 200 stored entries plus one new entry
                    // gives 201, and clearing subList(200, 201) keeps the newest 200.
                    list.subList(MAX_HISTORY_PER_DEVICE, list.size).clear()
                }
                writeListInternal(pcDeviceId, list)
                TransferLog.i(TAG, "add: pcDeviceId=$pcDeviceId, success=${entry.success}, total=${list.size}")
            } catch (e: Exception) {
                // Errors, including write errors, are only logged, so the caller is not told
                // whether the entry was saved.
                TransferLog.e(TAG, "add 失败: ${e.message}", e)
            }
        }
    }

    /**
     * 加载指定 PC 的还原历史记录列表。
     *
     * @param pcDeviceId PC 设备唯一标识
     * @return 历史记录列表（按时间倒序），pcDeviceId 为空时返回空列表
     */
    fun load(pcDeviceId: String): List<RestoreHistoryEntry> {
        if (pcDeviceId.isEmpty()) return emptyList()
        return lock.read {
            readListInternal(pcDeviceId)
        }
    }

    /**
     * 清除指定 PC 的还原历史记录。
     *
     * @param pcDeviceId PC 设备唯一标识
     */
    fun clear(pcDeviceId: String) {
        lock.write {
            val file = File(historyDir, "$pcDeviceId.json")
            if (file.exists()) {
                file.delete()
                TransferLog.i(TAG, "clear: 已清除 pcDeviceId=$pcDeviceId 的还原历史")
            }
        }
    }

    // ==================== 内部方法 ====================

    private fun readListInternal(pcDeviceId: String): List<RestoreHistoryEntry> {
        val file = File(historyDir, "$pcDeviceId.json")
        if (!file.exists()) return emptyList()

        return try {
            val content = file.readText()
            // The whole file must parse as one array of objects, or any error falls to the catch
            // and returns an empty list; the next add then rewrites the file with only its new
            // entry.
            val array = JSONArray(content)
            val list = mutableListOf<RestoreHistoryEntry>()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                list.add(
                    RestoreHistoryEntry(
                        restoreId = obj.optString("restoreId"),
                        pcDeviceId = pcDeviceId,
                        success = obj.optBoolean("success"),
                        photoCount = obj.optInt("photoCount"),
                        videoCount = obj.optInt("videoCount"),
                        timestamp = obj.optLong("timestamp"),
                        errorMessage = obj.optString("errorMessage", "")
                    )
                )
            }
            list
        } catch (e: Exception) {
            TransferLog.e(TAG, "读取还原历史失败: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Called only under the write lock; it replaces the whole file with the list in order and
     * omits pcDeviceId, which the file name carries.
     */
    private fun writeListInternal(pcDeviceId: String, list: List<RestoreHistoryEntry>) {
        val array = JSONArray()
        for (entry in list) {
            val obj = JSONObject().apply {
                put("restoreId", entry.restoreId)
                put("success", entry.success)
                put("photoCount", entry.photoCount)
                put("videoCount", entry.videoCount)
                put("timestamp", entry.timestamp)
                put("errorMessage", entry.errorMessage)
            }
            array.put(obj)
        }
        val file = File(historyDir, "$pcDeviceId.json")
        file.writeText(array.toString())
    }
}
