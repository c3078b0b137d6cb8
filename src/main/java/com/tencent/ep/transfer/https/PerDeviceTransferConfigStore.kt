/*
 * Keeps one transfer config per target PC device id in an in-memory concurrent map and mirrors it
 * to private SharedPreferences. Until init supplies a context, put and remove change only memory;
 * init then restores what an earlier run saved. Each save rewrites a JSON array of all current ids
 * plus one JSON string per config under a "cfg_"-prefixed key. Restore walks that id list and
 * loads only entries that parse and pass isValid.
 */
package com.tencent.ep.transfer.https

import android.content.Context

import com.tencent.ep.transfer.log.TransferLog

import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * 按目标 PC 设备 id 保存的传输配置。内存中用 [ConcurrentHashMap] 缓存，
 * 并持久化到 SharedPreferences；[init] 时从磁盘恢复。
 */
object PerDeviceTransferConfigStore {

    private const val TAG = "PerDeviceTransferConfig"
    private const val PREFS = "mqq_https_upload_per_device"
    private const val KEY_DEVICE_IDS = "device_ids"

    @Volatile private var appContext: Context? = null

    /**
     * Only a call that finds no context stored sets one and restores from disk; later calls do
     * nothing, even with a different context.
     */
    fun init(context: Context) {
        if (appContext == null) {
            appContext = context.applicationContext
            restoreFromDisk()
        }
    }

    /**
     * Keyed by targetPcDeviceId, so a second put for the same id replaces the first.
     */
    private val configs = ConcurrentHashMap<String, PerDeviceTransferConfig>()

    fun put(config: PerDeviceTransferConfig) {
        // Invalid configs are dropped without touching memory or disk; log lines show only the
        // first 8 characters of an id.
        if (!config.isValid()) {
            TransferLog.w(TAG, "put: invalid config for${config.targetPcDeviceId.take(8)}, skip")
            return
        }
        configs[config.targetPcDeviceId] = config
        saveToDisk()
        TransferLog.i(
            TAG,
            "put: device=${config.targetPcDeviceId.take(8)} hosts=${config.hosts} port=${config.httpsPort}",
        )
    }

    /**
     * A blank id returns null without a map lookup.
     */
    fun forDevice(deviceId: String): PerDeviceTransferConfig? =
        if (deviceId.isBlank()) null else configs[deviceId]

    fun remove(deviceId: String) {
        // Disk is rewritten only when an entry was actually removed. Its "cfg_" key stays in
        // prefs, but it is left out of the rewritten id list, so restore no longer reads it.
        if (configs.remove(deviceId) != null) {
            saveToDisk()
            TransferLog.i(TAG, "remove config device=${deviceId.take(8)}")
        }
    }

    /**
     * Returns a copy, so callers can iterate it while the map keeps changing.
     */
    fun allDeviceIds(): Set<String> = HashSet(configs.keys)

    /** 一键重置单例状态（内存与磁盘）。 */
    fun clear() {
        // Before init there is no context, so only memory is cleared.
        configs.clear()
        appContext
            ?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.edit()
            ?.clear()
            ?.apply()
    }

    // region persistence

    private fun saveToDisk() {
        // Without a context nothing is written. Such entries stay in memory and reach disk with
        // the first put or remove after init.
        val ctx = appContext ?: return
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val edit = sp.edit()
        val ids = JSONArray()
        // Iterates the live map, which ConcurrentHashMap permits during concurrent writes. The id
        // list and every entry go through one editor, so they are committed together by apply.
        configs.values.forEach { cfg ->
            ids.put(cfg.targetPcDeviceId)
            edit.putString(keyOf(cfg.targetPcDeviceId), serialize(cfg))
        }
        edit.putString(KEY_DEVICE_IDS, ids.toString())
        edit.apply()
    }

    private fun restoreFromDisk() {
        val ctx = appContext ?: return
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // No id list means nothing was saved yet, and the map is left as is.
        val idsRaw = sp.getString(KEY_DEVICE_IDS, null) ?: return
        try {
            val ids = JSONArray(idsRaw)
            for (i in 0 until ids.length()) {
                val id = ids.optString(i, "")
                if (id.isBlank()) continue
                val raw = sp.getString(keyOf(id), null) ?: continue
                // Entries that fail to parse or fail isValid are skipped. Each restored entry is
                // keyed by the id stored inside its JSON, not by the list id.
                deserialize(raw)?.takeIf { it.isValid() }?.let {
                    configs[it.targetPcDeviceId] = it
                }
            }
            TransferLog.i(TAG, "restored ${configs.size} per-device configs")
        } catch (t: Throwable) {
            TransferLog.w(TAG, "restoreFromDisk failed: ${t.message}")
        }
    }

    /**
     * For example, device "abc" is stored under "cfg_abc".
     */
    private fun keyOf(deviceId: String): String = "cfg_$deviceId"

    private fun serialize(c: PerDeviceTransferConfig): String = JSONObject().apply {
        put("targetPcDeviceId", c.targetPcDeviceId)
        put("hosts", JSONArray(c.hosts))
        put("httpsPort", c.httpsPort)
        put("certFingerprint", c.certFingerprint)
        put("checkCode", c.checkCode)
        put("localDeviceId", c.localDeviceId)
        put("localDeviceGuid", c.localDeviceGuid)
        // A null preferredHost is omitted, and deserialize turns a missing or blank value back
        // into null.
        c.preferredHost?.let { put("preferredHost", it) }
    }.toString()

    private fun deserialize(raw: String): PerDeviceTransferConfig? {
        return try {
            val j = JSONObject(raw)
            // A missing hosts array becomes an empty list.
            val arr = j.optJSONArray("hosts") ?: JSONArray()
            val hosts = (0 until arr.length()).map { arr.getString(it) }
            PerDeviceTransferConfig(
                targetPcDeviceId = j.optString("targetPcDeviceId", ""),
                hosts = hosts,
                httpsPort = j.optInt("httpsPort", 0),
                certFingerprint = j.optString("certFingerprint", ""),
                checkCode = j.optString("checkCode", ""),
                localDeviceId = j.optString("localDeviceId", ""),
                localDeviceGuid = j.optString("localDeviceGuid", ""),
                preferredHost = j.optString("preferredHost", "").takeIf { it.isNotBlank() },
            )
        } catch (t: Throwable) {
            // Any parse error yields null, so restore skips that entry.
            TransferLog.w(TAG, "deserialize failed: ${t.message}")
            null
        }
    }

    // endregion
}
