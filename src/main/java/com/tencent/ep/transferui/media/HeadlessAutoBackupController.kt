/*
 * Runs automatic media backup without any UI. Every trigger goes through tryStartAutoBackupScan:
 * start, SDK connection, binding, online, reachability and snapshot events, and media library
 * changes. That method needs an SDK instance and media read permission, then launches a scan on
 * the IO dispatcher. A mutex allows one scan at a time, and triggers that arrive meanwhile are
 * merged into at most three rounds in all. Each scan filters bound devices to the eligible ones.
 * It then handles them one by one: wait for global idle, re-check, run an HTTPS health check, take
 * a snapshot, ask shouldBackup, then call startMediaBackup.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.permission.MediaAccessPermission
import com.tencent.ep.transferui.setting.ConfigManager
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex

/**
 * headless 自动备份编排。
 *
 * 触发场景统一走 [tryStartAutoBackupScan]：
 * - [start]；
 * - [RemoteTransferEventListener.onServerConnected]；
 * - [RemoteTransferEventListener.onBindingsUpdated] / [RemoteTransferEventListener.onDeviceOnline]：设备列表变化；
 * - [RemoteTransferEventListener.onDeviceReachabilityChanged] / [RemoteTransferEventListener.onSnapshotsChanged]；
 * - [MediaBackupManager.startMediaObserver]：系统相册内容变化。
 *
 * 设备轮询：每台已绑定 && isOnline && isReachable && 自动备份开关 && HTTPS 就绪 的设备，依次
 * HTTPS 健康检查 → [MediaBackupManager.shouldBackup] → [MediaBackupManager.startMediaBackup]。
 */
object HeadlessAutoBackupController {

    private const val TAG = "HeadlessAutoBackup"
    /**
     * The same tag is passed to startMediaObserver and to stopMediaObserver, so stop removes
     * exactly the observer registered here.
     */
    private const val OBSERVER_TAG = "headless"

    private val configManager: ConfigManager = ConfigManager.getInstance()

    /**
     * Volatile because ensureStartedAndScan reads it without holding the object lock.
     */
    @Volatile private var started = false
    /**
     * Only decides whether the one-time log line is written; startMediaObserver is still called on
     * every ensureSmartBackupMonitoring call.
     */
    @Volatile private var smartBackupStarted = false

    /** 串行编排 scan 的作用域；[stop] 时不 cancel。 */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * 同一时刻只允许跑一轮 [scanOnce]。期间若有新触发则记 [rescanRequested]，本轮结束后再扫，
     * 最多 [MAX_MERGED_ROUNDS] 轮。
     */
    private val scanMutex = Mutex()
    /**
     * Set by coroutines on other IO threads that fail tryLock, and read by the one holding the
     * mutex.
     */
    @Volatile private var rescanRequested = false

    /** [MediaBackupManager] 单例；[stop] 时置空。 */
    private var mediaBackupManager: MediaBackupManager? = null

    /**
     * Assigned only in start; hasMediaPermission checks isInitialized, so scans before the first
     * successful start are treated as lacking permission.
     */
    private lateinit var appContext: android.content.Context

    /**
     * Added in start and removed in stop. Each callback maps an SDK event to a scan, with a reason
     * string used only in logs.
     */
    private val listener = object : RemoteTransferEventListener() {
        override fun onServerConnected() {
            tryStartAutoBackupScan("server_connected")
        }

        override fun onBindingsUpdated(bindings: List<BindingInfo>) {
            tryStartAutoBackupScan("bindings_updated")
        }

        override fun onDeviceOnline(device: DeviceInfo) {
            tryStartAutoBackupScan("device_online")
        }

        override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
            // Only a newly reachable address triggers a scan; a null address, meaning reachability
            // was lost, does not.
            if (reachableIp != null) {
                tryStartAutoBackupScan("reachable_$deviceId")
            }
        }

        override fun onSnapshotsChanged() {
            tryStartAutoBackupScan("snapshots_changed")
        }
    }

    /**
     * Synchronized with start so the started flag and the listener and observer setup change
     * together.
     */
    @Synchronized
    fun stop() {
        if (!started) {
            TransferLog.d(TAG, "stop: 未启动，跳过")
            return
        }
        TransferLog.w(TAG, "🛑 停止 headless 自动备份编排")
        started = false
        // Cleared so the next start logs the monitoring line again.
        smartBackupStarted = false
        // Each teardown step has its own try, so a failure in removeListener still lets the
        // observer be stopped.
        try {
            me?.removeListener(listener)
        } catch (e: Exception) {
            TransferLog.w(TAG, "stop: removeListener 异常: ${e.message}")
        }
        try {
            mediaBackupManager?.stopMediaObserver(OBSERVER_TAG)
        } catch (e: Exception) {
            TransferLog.w(TAG, "stop: stopMediaObserver 异常: ${e.message}")
        }
        // ioScope is not cancelled, so a scan still running sees a null manager and returns from
        // tryBackupOne without starting a backup.
        mediaBackupManager = null
    }

    @Synchronized
    fun start(context: android.content.Context) {
        if (started) {
            TransferLog.d(TAG, "已启动，跳过重复调用")
            // A repeated start acts as a scan request instead of doing nothing.
            tryStartAutoBackupScan("start_again")
            return
        }
        // started stays false here, so a later start can retry once the SDK is initialized.
        if (!isInit) {
            TransferLog.w(TAG, "SDK 未初始化，无法启动 headless 自动备份")
            return
        }
        appContext = context.applicationContext
        started = true
        TransferLog.i(TAG, "🚀 启动 headless 自动备份编排（多设备轮询）")
        // Assigned before ensureSmartBackupMonitoring, which only registers the observer when the
        // manager is non-null.
        mediaBackupManager = MediaBackupManager.getInstance(appContext)
        // Runs before any scan reads auto-backup settings from configManager.
        configManager.init(appContext)
        val impl = me
        // The listener is added before connect, so a connection event raised by connect can reach
        // it.
        impl?.addListener(listener)
        impl?.connect()
        ensureSmartBackupMonitoring()

        tryStartAutoBackupScan("start")
    }

    private fun ensureSmartBackupMonitoring() {
        if (!smartBackupStarted) {
            smartBackupStarted = true
            TransferLog.i(TAG, "启动智能备份监听（媒体变更 → 轮询设备列表）")
        }
        mediaBackupManager?.startMediaObserver(OBSERVER_TAG) {
            TransferLog.d(TAG, "媒体库变化，重新轮询设备列表")
            tryStartAutoBackupScan("media_changed")
        }
    }

    /**
     * 若尚未启动 headless，补 [start]；否则确保媒体监听并做一次 scan。
     */
    fun ensureStartedAndScan(context: android.content.Context, reason: String) {
        // This path is not synchronized; when not started, start runs its own scan with reason
        // "start", and the passed reason is not used.
        if (!started) {
            start(context)
            return
        }
        ensureSmartBackupMonitoring()
        tryStartAutoBackupScan(reason)
    }

    /**
     * SDK 实例不存在或无媒体权限时跳过；否则异步执行多设备轮询。
     */
    fun tryStartAutoBackupScan(reason: String) {
        // Returns with no log line when there is no SDK instance.
        if (me == null) {
            return
        }
        // Runs before the permission check, so media changes keep triggering scans even while
        // permission is missing.
        ensureSmartBackupMonitoring()
        if (!hasMediaPermission()) {
            TransferLog.w(
                TAG,
                "无媒体权限，跳过自动备份（后台不弹权限框）reason=$reason " +
                    "allFilesAccess=${MediaAccessPermission.hasAllFilesAccess()}",
            )
            return
        }
        // Every trigger launches a coroutine; runScanSerially decides whether it scans or only
        // sets the merge flag.
        ioScope.launch {
            runScanSerially(reason)
        }
    }

    /**
     * Example: trigger A takes the lock and runs round 0. Triggers B and C arrive during it and
     * set the flag. Round 1 then runs as "A+merged1". A trigger during round 2 is dropped, because
     * round becomes 3 and both checks fail.
     */
    private suspend fun runScanSerially(reason: String) {
        if (!scanMutex.tryLock()) {
            rescanRequested = true
            TransferLog.d(TAG, "已有轮询在跑，合并本次触发 reason=$reason")
            return
        }
        var round = 0
        try {
            do {
                // Cleared before scanning, so only triggers arriving during this round cause
                // another one.
                rescanRequested = false
                scanOnce(if (round == 0) reason else "$reason+merged$round")
                round++
            } while (rescanRequested && round < MAX_MERGED_ROUNDS)
        } finally {
            scanMutex.unlock()
        }
        // A trigger that set the flag after the loop's last check but before unlock gets its scan.
        if (rescanRequested && round < MAX_MERGED_ROUNDS) {
            // The recursive call takes the lock again with tryLock; if another coroutine got the
            // lock first, this call only sets the flag.
            runScanSerially(reason)
        }
    }

    /** 单轮多设备轮询。 */
    private suspend fun scanOnce(reason: String) {
        val impl = me ?: return
        // Brings the settings up to date before isAutoBackupEnabled is read below.
        configManager.syncConfigFromBinding()
        // Any failure, even an Error, is treated the same as having no bound devices.
        val devices = try {
            impl.getBindedDevices()
        } catch (e: Throwable) {
            TransferLog.w(TAG, "getBindedDevices failed: ${e.message}")
            emptyList()
        }
        if (devices.isEmpty()) {
            TransferLog.d(TAG, "无绑定设备，跳过 reason=$reason")
            return
        }

        // All conditions are evaluated before combining them, so the skip log shows every value.
        val eligible = devices.filter { device ->
            val id = device.deviceId
            val autoBackupEnabled = configManager.isAutoBackupEnabled(id)
            val httpBackupReady = impl.isHttpBackupReady(id)
            val suppressed = MediaBackupManager.isAutoBackupSuppressedUntilRestart(id)
            val qualified = device.isOnline &&
                device.isReachable &&
                autoBackupEnabled &&
                httpBackupReady &&
                !suppressed
            if (!qualified) {
                TransferLog.d(
                    TAG,
                    "skip ${id.orMask()} online=${device.isOnline} reachable=${device.isReachable} " +
                        "auto=$autoBackupEnabled " +
                        "httpReady=$httpBackupReady " +
                        "suppressed=$suppressed " +
                        "reason=$reason",
                )
            }
            qualified
        }

        if (eligible.isEmpty()) {
            TransferLog.d(TAG, "无合格自动备份设备 reason=$reason devices=${devices.size}")
            return
        }

        TransferLog.i(
            TAG,
            "自动备份候选 ${eligible.size} 台 reason=$reason: " +
                eligible.joinToString { "${it.deviceName}(${it.deviceId.orMask()})" },
        )

        // Devices are handled one at a time. If waiting times out, the remaining devices are left
        // for the next trigger.
        for (device in eligible) {
            if (!awaitGlobalIdle(device.deviceId)) {
                TransferLog.w(
                    TAG,
                    "等待全局空闲超时，本轮剩余设备顺延（卡在 ${device.deviceId.orMask()}）",
                )
                break
            }
            tryBackupOne(device.deviceId, reason)
        }
    }

    /**
     * [MediaBackupManager.isAnyBackupInProgress()] / [MediaBackupManager.isRestoring] 任一为 true 时，
     * 每 [WAIT_IDLE_POLL_MS] 轮询一次，最多等 [WAIT_IDLE_TIMEOUT_MS]；超时返回 false。
     */
    private suspend fun awaitGlobalIdle(deviceId: String): Boolean {
        // Fast path: when nothing is running, no wait and no log.
        if (!MediaBackupManager.isAnyBackupInProgress() && !MediaBackupManager.isRestoring()) {
            return true
        }
        TransferLog.i(TAG, "全局忙，等待锁释放后再处理 ${deviceId.orMask()}")
        // Wall-clock deadline of 10 minutes with a 500 ms poll, which is up to about 1200 checks;
        // delay lets cancellation end the wait.
        val deadline = System.currentTimeMillis() + WAIT_IDLE_TIMEOUT_MS
        while (System.currentTimeMillis() < deadline) {
            delay(WAIT_IDLE_POLL_MS)
            if (!MediaBackupManager.isAnyBackupInProgress() && !MediaBackupManager.isRestoring()) {
                TransferLog.i(TAG, "全局锁已释放，继续处理 ${deviceId.orMask()}")
                return true
            }
        }
        return false
    }

    private suspend fun tryBackupOne(deviceId: String, reason: String) {
        val manager = mediaBackupManager ?: return
        val impl = me ?: return
        // Re-checked because the wait in awaitGlobalIdle can last up to 10 minutes, and the state
        // may have changed since filtering.
        if (MediaBackupManager.isAutoBackupSuppressedUntilRestart(deviceId)) {
            TransferLog.i(TAG, "本进程已手动结束过传输，跳过自动同步 deviceId=${deviceId.orMask()}")
            return
        }
        if (!configManager.isAutoBackupEnabled(deviceId)) {
            TransferLog.i(TAG, "自动备份已关闭，跳过 deviceId=${deviceId.orMask()}")
            return
        }
        if (!impl.isHttpBackupReady(deviceId)) {
            TransferLog.d(TAG, "HTTPS 未就绪，跳过 deviceId=${deviceId.orMask()}")
            return
        }

        // Turns the callback into a suspend result; the isActive guard avoids resuming a
        // continuation that was cancelled or already resumed.
        val healthy = suspendCancellableCoroutine<Boolean> { cont ->
            impl.checkHttpBackupHealth(deviceId, "same_subnet_check") { ok, error ->
                if (!ok) {
                    TransferLog.w(
                        TAG,
                        "HTTPS health failed device=${deviceId.orMask()} error=$error",
                    )
                }
                if (cont.isActive) {
                    cont.resume(ok)
                }
            }
        }
        if (!healthy) {
            return
        }

        // One snapshot is passed to both shouldBackup and startMediaBackup, so the decision and
        // the backup use the same view.
        val snapshot = try {
            Scanner.obtainSnapshot()
        } catch (e: Exception) {
            TransferLog.e(TAG, "obtainSnapshot failed device=${deviceId.orMask()}: ${e.message}", e)
            return
        }
        // An exception here counts as "no backup needed" rather than ending the scan.
        val shouldBackup = try {
            manager.shouldBackup(deviceId, snapshot)
        } catch (e: Exception) {
            TransferLog.e(TAG, "shouldBackup failed device=${deviceId.orMask()}: ${e.message}", e)
            false
        }
        if (!shouldBackup) {
            TransferLog.i(
                TAG,
                "[headless] shouldBackup=false device=${deviceId.orMask()} reason=$reason",
            )
            return
        }

        TransferLog.i(
            TAG,
            "[headless] 触发 startMediaBackup device=${deviceId.orMask()} reason=$reason",
        )
        // Marks the run as AUTO immediately before startMediaBackup is called.
        MediaBackupManager.setBackupTrigger(BackupHistoryStore.BackupTrigger.AUTO)
        manager.startMediaBackup(
            object : BackupListener {
                override fun onBackupStart(totalPhotos: Int, totalVideos: Int) {
                    TransferLog.i(
                        TAG,
                        "📦 备份开始 device=${deviceId.orMask()}：" +
                            "$totalPhotos 张照片, $totalVideos 个视频",
                    )
                }

                override fun onBackupComplete(success: Boolean, message: String) {
                    TransferLog.i(
                        TAG,
                        "📦 备份完成 device=${deviceId.orMask()} success=$success message=$message",
                    )
                }

                override fun onLog(message: String) {
                    TransferLog.d(TAG, "[${deviceId.orMask()}] $message")
                }

                // Progress is ignored; only start, completion and log messages are recorded.
                override fun onBackupProgress(progress: BackupProgressInfo) {
                }
            },
            deviceId,
            snapshot,
        )
    }

    /**
     * Read on every access rather than cached, so each check sees the SDK's current state.
     */
    private val isInit: Boolean
        get() = RemoteTransferImpl.isInit()

    private val me: RemoteTransferImpl?
        get() = RemoteTransferImpl.me

    private fun hasMediaPermission(): Boolean {
        // Before start has stored a context, permission is reported as missing.
        if (!::appContext.isInitialized) {
            return false
        }
        return MediaAccessPermission.hasReadAccess(appContext)
    }

    /** 日志里只输出设备 ID 的 8 位。 */
    private fun String.orMask() = this.take(8)

    /**
     * Counts the first round, so one scan call does at most 3 rounds.
     */
    private const val MAX_MERGED_ROUNDS = 3
    private const val WAIT_IDLE_POLL_MS = 500L
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private const val WAIT_IDLE_TIMEOUT_MS = 10 * 60 * 1000L
}
