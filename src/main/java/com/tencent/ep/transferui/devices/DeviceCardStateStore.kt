/*
 * Persists per-device card state in a private SharedPreferences file under four keys per device:
 * kind, backup time, backed-up count and last-online time. init opens the file once and, if the
 * stored schema version is below 1, removes every count_ entry before the store starts using it.
 * Every public method also calls init lazily through sp(context). Each writer changes only its own
 * keys, and get assembles them into a Snapshot, rewriting legacy INTERRUPTED/FAILED kinds as it
 * reads. markInterrupted and markFailed only log.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ep.transfer.log.TransferLog

/**
 * 副设备卡片状态持久化。
 *
 * 存储：独立 SP 文件 [SP_NAME]。
 * 旧版遗留的 INTERRUPTED / FAILED 在 [get] 中被丢弃，并按已有数据改写为 SUCCESS。
 */
object DeviceCardStateStore {

    /**
     * Stored by name and read back with valueOf, so renaming a constant makes existing values
     * unreadable and get returns null for them.
     */
    enum class Kind {
        /** 完成态 */
        SUCCESS,

        /** 旧版 SP 遗留值，读出时被丢弃 */
        INTERRUPTED,

        /** 旧版 SP 遗留值，读出时被丢弃 */
        FAILED
    }

    /**
     * A numeric field of 0 means nothing was stored, because every read defaults to 0.
     */
    data class Snapshot(
        val kind: Kind,
        val lastBackupTimeMs: Long = 0L,
        val backedUpCount: Int = 0,
        val lastOnlineAtMs: Long = 0L
    )

    private const val SP_NAME = "transferui_device_card_state"

    /** 版本号写到这个 key；< [CURRENT_SCHEMA_VERSION] 时一次性清除 count_* 历史数据后升级版本号 */
    private const val KEY_SCHEMA_VERSION = "__schema_version"
    /**
     * A file without the version key reads as 0, so new and pre-versioning files both go through
     * the migration once.
     */
    private const val CURRENT_SCHEMA_VERSION = 1

    private const val KEY_COUNT_PREFIX = "count_"

    /**
     * Volatile so that a SharedPreferences published by one thread's init is visible to reads on
     * other threads.
     */
    @Volatile
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            // Using the application context keeps the singleton from holding on to an Activity.
            val sp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // Migration runs before prefs is assigned, so no reader of this store sees the old
            // count_ values.
            migrateIfNeeded(sp)
            prefs = sp
        }
    }

    /**
     * 旧版本数据迁移：在 init 时一次性清除所有 count_* 字段，并写入当前 schema_version。
     */
    private fun migrateIfNeeded(sp: SharedPreferences) {
        val current = sp.getInt(KEY_SCHEMA_VERSION, 0)
        if (current >= CURRENT_SCHEMA_VERSION) return
        val editor = sp.edit()
        var purged = 0
        // Iterates over a copy of the current map; the removals are only queued on the editor, so
        // the loop is not disturbed.
        sp.all.keys.forEach { k ->
            if (k.startsWith(KEY_COUNT_PREFIX)) {
                editor.remove(k)
                purged++
            }
        }
        // The version is written in the same edit as the removals, so the next init returns early
        // at the version check.
        editor.putInt(KEY_SCHEMA_VERSION, CURRENT_SCHEMA_VERSION)
        editor.apply()
        TransferLog.i(TAG, "migrate v$current->v$CURRENT_SCHEMA_VERSION: purged $purged polluted count_* entries")
    }

    /**
     * Returns null only if init has never run and no context is passed; every public caller passes
     * one.
     */
    private fun sp(context: Context? = null): SharedPreferences? {
        if (prefs == null && context != null) init(context)
        return prefs
    }

    /** 读取某设备的最终状态 */
    fun get(context: Context, deviceId: String): Snapshot? {
        // An empty id would map to the bare prefix keys shared by no real device.
        if (deviceId.isEmpty()) return null
        val s = sp(context) ?: return null
        val kindStr = s.getString(keyKind(deviceId), null)
        val lastOnlineAtMs = s.getLong(keyOnline(deviceId), 0L)
        val timeMs = s.getLong(keyTime(deviceId), 0L)
        val cnt = s.getInt(keyCount(deviceId), 0)
        if (kindStr == null) {
            // Example: no kind, time=0, count=3, online=0 gives Snapshot(SUCCESS, 0, 3, 0); all
            // zeros gives null.
            return if (timeMs > 0L || cnt > 0 || lastOnlineAtMs > 0L) {
                // 无 kind 但有时间 / 照片数 / 在线时间戳，视为 SUCCESS
                Snapshot(Kind.SUCCESS, timeMs, cnt, lastOnlineAtMs)
            } else {
                null
            }
        }
        val kind = try {
            Kind.valueOf(kindStr)
        } catch (e: Exception) {
            // An unrecognised kind name yields null and is left in storage.
            return null
        }
        // The legacy kind is removed, and SUCCESS is stored only when a backup time or count
        // exists. An online time alone still returns SUCCESS, and later reads reach the same
        // result through the no-kind branch.
        if (kind == Kind.INTERRUPTED || kind == Kind.FAILED) {
            val ed = s.edit().remove(keyKind(deviceId))
            if (timeMs > 0L || cnt > 0) {
                ed.putString(keyKind(deviceId), Kind.SUCCESS.name)
            }
            ed.apply()
            TransferLog.d(TAG, "get: 丢弃旧中断/失败 kind deviceId=${deviceId.take(8)}")
            return if (timeMs > 0L || cnt > 0 || lastOnlineAtMs > 0L) {
                Snapshot(Kind.SUCCESS, timeMs, cnt, lastOnlineAtMs)
            } else {
                null
            }
        }
        return Snapshot(kind, timeMs, cnt, lastOnlineAtMs)
    }

    /**
     * 读取“最后在线时间”：
     * - 仅读取已持久化值；
     * - 不在此处做时间推导。
     */
    fun getLastOnlineAtMs(context: Context, deviceId: String): Long {
        if (deviceId.isEmpty()) return 0L
        val s = sp(context) ?: return 0L
        return s.getLong(keyOnline(deviceId), 0L)
    }

    /** 写入 SUCCESS + 时间，照片数非空且非负时一并写入 */
    fun markSuccess(
        context: Context,
        deviceId: String,
        timeMs: Long = System.currentTimeMillis(),
        backedUpCount: Int? = null
    ) {
        if (deviceId.isEmpty()) return
        val s = sp(context) ?: return
        val ed = s.edit()
            .putString(keyKind(deviceId), Kind.SUCCESS.name)
            .putLong(keyTime(deviceId), timeMs)
        // A null or negative count leaves any previously stored count unchanged.
        if (backedUpCount != null && backedUpCount >= 0) {
            ed.putInt(keyCount(deviceId), backedUpCount)
        }
        ed.apply()
        TransferLog.d(TAG, "markSuccess deviceId=${deviceId.take(8)} time=$timeMs count=$backedUpCount")
    }

    /** 备份中断 — 不写 SP，仅记日志 */
    @Suppress("UNUSED_PARAMETER")
    fun markInterrupted(context: Context, deviceId: String) {
        TransferLog.d(TAG, "markInterrupted(skip SP) deviceId=${deviceId.take(8)}")
    }

    /** 备份失败 — 不写 SP，仅记日志 */
    @Suppress("UNUSED_PARAMETER")
    fun markFailed(context: Context, deviceId: String) {
        TransferLog.d(TAG, "markFailed(skip SP) deviceId=${deviceId.take(8)}")
    }

    /**
     * 仅更新「已备份照片数」字段（不改 kind）。
     */
    fun updateBackedUpCount(context: Context, deviceId: String, count: Int) {
        if (deviceId.isEmpty() || count < 0) return
        val s = sp(context) ?: return
        // The kind is left as is; with no kind stored, a positive count alone makes get report
        // SUCCESS.
        s.edit().putInt(keyCount(deviceId), count).apply()
    }

    /** 仅在尚无记录时写入最后在线时间 */
    fun markLastOnline(context: Context, deviceId: String, timeMs: Long = System.currentTimeMillis()) {
        if (deviceId.isEmpty()) return
        val s = sp(context) ?: return
        // 首次写入后保持稳定，避免“在线时刻持续漂移”的可疑时间。
        if (s.contains(keyOnline(deviceId))) return
        s.edit().putLong(keyOnline(deviceId), timeMs).apply()
    }

    /**
     * 强制刷新最后在线时间。
     * 由 [DeviceLastOnlineTracker.markOnline] 调用，避免“初始固定值”导致时间长期不变。
     */
    fun touchLastOnline(context: Context, deviceId: String, timeMs: Long = System.currentTimeMillis()) {
        if (deviceId.isEmpty()) return
        val s = sp(context) ?: return
        // Overwrites unconditionally, unlike markLastOnline.
        s.edit().putLong(keyOnline(deviceId), timeMs).apply()
    }

    /** 主动清除某设备的全部状态 */
    fun clear(context: Context, deviceId: String) {
        if (deviceId.isEmpty()) return
        val s = sp(context) ?: return
        // With all four keys gone, get returns null for this device. The tracker's in-memory cache
        // is not touched.
        s.edit()
            .remove(keyKind(deviceId))
            .remove(keyTime(deviceId))
            .remove(keyCount(deviceId))
            .remove(keyOnline(deviceId))
            .apply()
        TransferLog.d(TAG, "clear deviceId=${deviceId.take(8)}")
    }

    // — SP keys
    private fun keyKind(id: String) = "kind_$id"
    private fun keyTime(id: String) = "time_$id"
    private fun keyCount(id: String) = "count_$id"
    private fun keyOnline(id: String) = "online_$id"

    private const val TAG = "DeviceCardStateStore"
}
