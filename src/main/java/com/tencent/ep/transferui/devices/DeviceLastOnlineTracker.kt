/*
 * Tracks each device's last-online time in an in-memory map and mirrors it into
 * DeviceCardStateStore's online key. Until attachContext runs, markOnline and markOffline update
 * memory only and get reads only the cache. markOnline always overwrites both copies; markOffline
 * keeps the first cached time and persists it only when nothing is stored.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * 设备“最后在线时间”追踪器（内存缓存 + 本地持久化）。
 */
object DeviceLastOnlineTracker {
    @Volatile
    private var appContext: Context? = null
    private val lastOnlineAtMs = ConcurrentHashMap<String, Long>()

    fun attachContext(context: Context) {
        // The first context wins; later calls neither replace it nor re-run store init.
        if (appContext != null) return
        appContext = context.applicationContext
        DeviceCardStateStore.init(context)
    }

    /** 在确认在线时写入当前时间 */
    fun markOnline(deviceId: String) {
        val now = System.currentTimeMillis()
        lastOnlineAtMs[deviceId] = now
        appContext?.let { ctx ->
            // 每次在线都刷新持久化时间，避免固定值不动。
            DeviceCardStateStore.touchLastOnline(ctx, deviceId, now)
        }
    }

    /**
     * 在离线时写入“最后在线时刻”。
     * 缓存中尚无记录时使用当前时间，已有记录不覆盖；仅在尚无持久化值时写入。
     */
    fun markOffline(deviceId: String) {
        val now = System.currentTimeMillis()
        // Example: markOnline at 1000 then markOffline at 5000 keeps 1000 in the cache and, since
        // 1000 is already persisted, writes nothing.
        lastOnlineAtMs.putIfAbsent(deviceId, now)
        val stable = lastOnlineAtMs[deviceId] ?: now
        appContext?.let { ctx ->
            val persisted = DeviceCardStateStore.getLastOnlineAtMs(ctx, deviceId)
            if (persisted <= 0L) {
                // 尚无持久化值时写入一个稳定时间戳。
                DeviceCardStateStore.touchLastOnline(ctx, deviceId, stable)
            }
        }
    }

    /** 读取最后在线时间：先查内存缓存，再查持久化值，都没有时为 null */
    fun get(deviceId: String): Long? {
        // The in-process value takes precedence over the persisted one.
        lastOnlineAtMs[deviceId]?.let { return it }
        val ctx = appContext ?: return null
        val persisted = DeviceCardStateStore.getLastOnlineAtMs(ctx, deviceId)
        if (persisted > 0L) return persisted
        return null
    }

    /** 清除内存缓存 */
    fun clear(deviceId: String) {
        // The persisted value stays, so get falls back to it afterwards.
        lastOnlineAtMs.remove(deviceId)
    }
}
