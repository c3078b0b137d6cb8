/*
 * Keeps a local copy of bound devices as one JSON array string under a single key in private
 * SharedPreferences. save rewrites the whole list but first reloads the stored one, so a cached
 * device name with a later name timestamp survives an older incoming name. load parses the array
 * back, skipping non-objects and entries without a deviceId. remove is a load, filter and save
 * cycle. Each failure in save and load is logged and swallowed instead of thrown.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.DeviceInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * 已绑定设备本地缓存。
 *
 * 本类仅用于在 SharedPreferences 持久化保存 DeviceInfo 列表。
 */
internal class BindedDeviceCache(context: Context) {

    /**
     * The application context is used so the cache does not keep a shorter-lived Context alive.
     */
    private val sp: SharedPreferences =
        context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Devices missing from the input are dropped from storage, and kept names are written into the
     * caller's DeviceInfo objects.
     */
    fun save(devices: List<DeviceInfo>) {
        try {
            // 缓存中的设备名更新时间更晚且非空时，保留缓存中的设备名及其更新时间
            val prevBy = if (devices.isEmpty()) {
                emptyMap()
            } else {
                load().associateBy { it.deviceId }
            }
            val arr = JSONArray()
            for (d in devices) {
                val prev = prevBy[d.deviceId]
                // For example, cached time 2000 against incoming 1000 keeps the cached name; with
                // equal times the incoming name wins, and an empty cached name never wins.
                if (prev != null
                    && prev.nameUpdatedAtMs > d.nameUpdatedAtMs
                    && prev.deviceName.isNotEmpty()
                ) {
                    TransferLog.d(TAG, "save: 保留缓存中的新设备名 ${d.deviceId.take(8)}... ${d.deviceName} -> ${prev.deviceName}")
                    d.deviceName = prev.deviceName
                    d.nameUpdatedAtMs = prev.nameUpdatedAtMs
                }
                arr.put(d.toJson())
            }
            // apply persists asynchronously, but the in-memory map updates at once, so an
            // immediate load sees the new list.
            sp.edit()
                .putString(KEY_DEVICES, arr.toString())
                .apply()
            TransferLog.d(TAG, "save: 已缓存 ${devices.size} 个绑定设备")
        } catch (e: Throwable) {
            TransferLog.w(TAG, "save failed: ${e.message}", e)
        }
    }

    fun load(): List<DeviceInfo> {
        return try {
            // A missing key means nothing has been saved or clear ran, so the result is an empty
            // list.
            val raw = sp.getString(KEY_DEVICES, null) ?: return emptyList()
            val arr = JSONArray(raw)
            val list = ArrayList<DeviceInfo>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                list.add(o.fromJson())
            }
            // Dropping empty ids keeps deviceId usable as the key in save's merge and in remove.
            list.filter { it.deviceId.isNotEmpty() }
        } catch (e: Throwable) {
            TransferLog.w(TAG, "load failed: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 按 deviceId 移除缓存条目
     */
    fun remove(deviceId: String) {
        // An empty id is ignored, since load never returns such entries.
        if (deviceId.isEmpty()) return
        val list = load().filter { it.deviceId != deviceId }
        // Remaining entries match the stored ones, so save's name merge leaves them unchanged.
        save(list)
        TransferLog.d(TAG, "remove: 已从缓存移除 $deviceId, 剩余 ${list.size}")
    }

    fun clear() {
        sp.edit().remove(KEY_DEVICES).apply()
    }

    private fun DeviceInfo.toJson(): JSONObject {
        val o = JSONObject()
        o.put("deviceId", deviceId)
        o.put("deviceName", deviceName)
        o.put("nameUpdatedAtMs", nameUpdatedAtMs)
        o.put("deviceType", deviceType)
        o.put("platform", platform)
        o.put("ipList", JSONArray(ipList))
        o.put("supportedTransports", JSONArray(supportedTransports))
        // Null bssid and port are left out rather than stored as JSON null.
        bssid?.let { o.put("bssid", it) }
        port?.let { o.put("port", it) }
        return o
    }

    private fun JSONObject.fromJson(): DeviceInfo {
        val ipArr = optJSONArray("ipList")
        val ipList = ipArr?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
        val transportsArr = optJSONArray("supportedTransports")
        val transports = (transportsArr?.let { a -> (0 until a.length()).map { a.getString(it) } }
            ?: listOf("webrtc"))
        return DeviceInfo(
            deviceId = optString("deviceId", ""),
            deviceName = optString("deviceName", ""),
            deviceType = optString("deviceType", "pc"),
            platform = optString("platform", "unknown"),
            ipList = ipList,
            supportedTransports = transports,
            bssid = if (has("bssid") && !isNull("bssid")) getString("bssid") else null,
            port = if (has("port")) optInt("port", 0).takeIf { it > 0 } else null,
            nameUpdatedAtMs = optLong("nameUpdatedAtMs", 0L)
        )
    }

    companion object {
        /**
         * Changing either name makes previously saved data unreachable, so load would return
         * empty.
         */
        private const val SP_NAME = "transferui_binded_device_cache"
        private const val KEY_DEVICES = "binded_devices"
        private const val TAG = "BindedDeviceCache"
    }
}
