/*
 * Keeps each PC device's in-progress, failed or interrupted backup state in a concurrent map keyed
 * by deviceId. Every writer replaces the whole entry (or removes it), then posts the deviceId to
 * all listeners on the main looper. A successful finish instead removes the entry and persists
 * through DeviceCardStateStore, which happens only after attachContext has supplied a context.
 * onChannelDisconnected reads the current entry and routes it into onInterrupted or the failure
 * branch of onComplete.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.ep.transfer.log.TransferLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 按 PC deviceId 隔离的「备份中途态」真源（内存）。
 *
 * - 进行中 / 终态失败 / 中断都保存在内存 map 中
 * - 渲染时按 deviceId 取值；不同 deviceId 互不干扰
 * - 成功态**不**驻留内存，由 [DeviceCardStateStore] 持久化
 * - 连接断开触发的"中断"态，由 [onInterrupted] 写入
 */
internal object BackupStateCenter {

    private const val TAG = "BackupStateCenter"

    @Volatile
    private var appContext: Context? = null

    /** 任意入口调用一次，记录 applicationContext 并初始化 DeviceCardStateStore。 */
    fun attachContext(context: Context) {
        // Only the first call, made while no context is stored, records it and initializes the
        // store; later calls are no-ops.
        if (appContext == null) {
            appContext = context.applicationContext
            DeviceCardStateStore.init(context)
        }
    }

    /** 单设备 deviceId → 进行中 / 终态 / 中断 状态 */
    private data class Entry(
        val info: BackupProgressInfo2
    )

    /**
     * An absent key means no in-memory state: either idle or already finished successfully.
     */
    private val map = ConcurrentHashMap<String, Entry>()

    /** 主线程 Handler：保证 listener 在 UI 线程回调。 */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 状态变化监听：UI 层订阅以刷新卡片，任何线程可调用。 */
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()

    /**
     * Duplicates are not filtered, so adding the same lambda twice makes it fire twice; removal
     * matches by equality, so the same instance must be passed.
     */
    fun addListener(listener: (String) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (String) -> Unit) {
        listeners.remove(listener)
    }

    /** 在主线程投递通知，保证 UI 回调安全。 */
    private fun notifyChanged(deviceId: String) {
        // Delivery is asynchronous, so a listener that calls get may already see a later state
        // than the one that triggered the post.
        mainHandler.post {
            // The list is iterated over a snapshot, so listeners added or removed inside a
            // callback do not change the current pass.
            listeners.forEach { it(deviceId) }
        }
    }

    // ------------------------------------------------------------------
    // 写入
    // ------------------------------------------------------------------

    fun onProgress(deviceId: String, completedFiles: Int, totalFiles: Int, progress: Int) {
        // Replacing the entry with a fresh object clears any earlier failed, interrupted or
        // message values.
        val info = BackupProgressInfo2(
            isBackingUp = true,
            completedFiles = completedFiles,
            totalFiles = totalFiles,
            progress = progress
        )
        map[deviceId] = Entry(info)
        notifyChanged(deviceId)
    }

    /**
     * 备份结束：
     * - success=true：从 map 移除，写入 [DeviceCardStateStore]（永久化）
     * - success=false：保留「失败态」在 map（中途态），不持久化
     *
     * @param completedFiles / totalFiles 传入后覆盖 map 中的进度值；为 null 时沿用当前 map 值。
     * @param backedUpCount 备份成功后的已备份总数，透传给 [DeviceCardStateStore] 持久化；失败/无法获取传 null。
     */
    fun onComplete(
        deviceId: String,
        success: Boolean,
        message: String = "",
        isPartialFailure: Boolean = false,
        completedFiles: Int? = null,
        totalFiles: Int? = null,
        backedUpCount: Int? = null
    ) {
        val ctx = appContext
        if (success) {
            map.remove(deviceId)
            // Without an attached context nothing is persisted, yet the entry is still removed and
            // listeners are still notified.
            ctx?.let { DeviceCardStateStore.markSuccess(it, deviceId, System.currentTimeMillis(), backedUpCount) }
            notifyChanged(deviceId)
            return
        }
        val prev = map[deviceId]
        // Priority is explicit argument, then previous entry, then 0.
        val done = completedFiles ?: prev?.info?.completedFiles ?: 0
        val total = totalFiles ?: prev?.info?.totalFiles ?: 0
        // Progress always comes from the previous entry and is not recomputed: with a previous
        // 3/10 at 30 and completedFiles=5, the result is 5/10 at 30.
        val pct = (prev?.info?.progress ?: 0)
        val info = BackupProgressInfo2(
            isBackingUp = false,
            isComplete = true,
            isInterrupted = false,
            isFailed = true,
            isPartialFailure = isPartialFailure,
            success = false,
            completedFiles = done,
            totalFiles = total,
            progress = pct,
            message = message
        )
        map[deviceId] = Entry(info)
        notifyChanged(deviceId)
    }

    /**
     * 备份中断（如连接断开 / 主动暂停）写入。
     * 与 [onComplete] 失败分支的区别：
     *  - isInterrupted=true，isComplete=false
     *  - 不写持久化（与失败一致）
     */
    fun onInterrupted(deviceId: String, completedFiles: Int, totalFiles: Int, message: String = "PAUSED") {
        // 圈环位置：按已传比例画（保持「断在哪儿」的视觉位置）
        val pct = if (totalFiles > 0) ((completedFiles.toDouble() / totalFiles) * 100.0).toInt().coerceIn(0, 100) else 0
        // Example: 3 of 8 gives 37.5, truncated to 37; a total of 0 gives 0, and a completed count
        // above the total is clamped to 100.
        val info = BackupProgressInfo2(
            isBackingUp = false,
            isComplete = false,
            isInterrupted = true,
            isFailed = false,
            isPartialFailure = false,
            success = false,
            completedFiles = completedFiles,
            totalFiles = totalFiles,
            progress = pct,
            message = message
        )
        map[deviceId] = Entry(info)
        notifyChanged(deviceId)
    }

    /**
     * 频道连接断开。
     * 进行中 → 落成「已中断」或「失败」态；非进行中的状态不动。
     */
    fun onChannelDisconnected(deviceId: String) {
        // A device with no entry (idle or already successful) is left untouched.
        val prev = map[deviceId] ?: return
        if (!prev.info.isBackingUp) {
            // 当前非进行中（失败/中断）—— 不动
            TransferLog.d(TAG, "onChannelDisconnected: 保留失败/中断态 deviceId=${deviceId.take(8)}")
            return
        }
        TransferLog.i(TAG, "onChannelDisconnected: 进行中断线 deviceId=${deviceId.take(8)} " +
            "done=${prev.info.completedFiles}/${prev.info.totalFiles}")
        // The chosen branch writes the new entry and notifies once; when zero files are done the
        // failure path keeps the previous progress value.
        if (prev.info.completedFiles > 0) {
            // 已有部分进度 → 落成「已中断」态
            onInterrupted(
                deviceId = deviceId,
                completedFiles = prev.info.completedFiles,
                totalFiles = prev.info.totalFiles,
                message = "连接断开"
            )
        } else {
            // 还没传到任何文件就断了 → 落成「失败」态
            onComplete(
                deviceId = deviceId,
                success = false,
                message = "连接断开",
                completedFiles = prev.info.completedFiles,
                totalFiles = prev.info.totalFiles
            )
        }
    }

    /** 清空指定 deviceId 的内存中途态 */
    fun clear(deviceId: String) {
        // A notification is posted only when an entry was actually removed.
        if (map.remove(deviceId) != null) notifyChanged(deviceId)
    }

    // ------------------------------------------------------------------
    // 读取
    // ------------------------------------------------------------------

    fun get(deviceId: String): BackupProgressInfo2? {
        // Null here does not distinguish idle from success; the persisted success state is read
        // from DeviceCardStateStore.
        return map[deviceId]?.info
    }

}
