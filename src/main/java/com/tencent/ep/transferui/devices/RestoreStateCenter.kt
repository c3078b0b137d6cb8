/*
 * Keeps the latest restore status for each deviceId in a concurrent map and tells listeners on the
 * main thread which device changed. onProgress replaces the entry with a restoring record.
 * onComplete removes it on success, or keeps a failed record carrying the last counts. clear
 * removes the entry and notifies only if one existed. DeviceStateResolver reads get and reacts
 * only to isRestoring, so a kept failed record does not change the card.
 */
package com.tencent.ep.transferui.devices

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 进程内 restore 状态中心（per-deviceId）。[DeviceStateResolver] 读取后将设备卡片
 * 状态覆盖为 RESTORING。
 */
object RestoreStateCenter {

    data class RestoreInfo(
        val isRestoring: Boolean = false,
        val isComplete: Boolean = false,
        val isFailed: Boolean = false,
        val success: Boolean = false,
        /** 已完成文件数 */
        val completedFiles: Int = 0,
        val totalFiles: Int = 0,
        val progress: Int = 0,
        val message: String = ""
    )

    private data class Entry(
        val info: RestoreInfo
    )

    private val map = ConcurrentHashMap<String, Entry>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 状态变更监听：以 deviceId 为单位推送，状态变化时在主线程通知所有订阅者。
     * 使用 CopyOnWriteArrayList 支持并发订阅。
     */
    private val listeners = CopyOnWriteArrayList<(deviceId: String) -> Unit>()

    fun addListener(listener: (deviceId: String) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (deviceId: String) -> Unit) {
        listeners.remove(listener)
    }

    private fun notifyChanged(deviceId: String) {
        // Posting to the main looper runs listeners on the main thread whatever thread reported.
        // Listeners receive only the deviceId and must call get, which may already return a newer
        // state.
        mainHandler.post {
            listeners.forEach { it(deviceId) }
        }
    }

    fun onProgress(deviceId: String, completedFiles: Int, totalFiles: Int, progress: Int) {
        // Each call replaces the whole entry, so failure flags and message from an earlier record
        // are reset.
        map[deviceId] = Entry(
            RestoreInfo(
                isRestoring = true,
                completedFiles = completedFiles,
                totalFiles = totalFiles,
                progress = progress
            )
        )
        notifyChanged(deviceId)
    }

    fun onComplete(deviceId: String, success: Boolean, message: String = "") {
        // On success the entry is removed entirely, and the card falls back to its backup or idle
        // state.
        if (success) {
            clear(deviceId)
            return
        }
        // Counts come from the last progress record. If none exists, they are 0.
        val cur = map[deviceId]?.info
        map[deviceId] = Entry(
            RestoreInfo(
                isRestoring = false,
                isComplete = true,
                isFailed = !success,
                success = success,
                completedFiles = cur?.completedFiles ?: 0,
                totalFiles = cur?.totalFiles ?: 0,
                progress = cur?.progress ?: 0,
                message = message
            )
        )
        notifyChanged(deviceId)
    }

    fun clear(deviceId: String) {
        if (map.remove(deviceId) != null) {
            notifyChanged(deviceId)
        }
    }

    fun get(deviceId: String): RestoreInfo? = map[deviceId]?.info
}
