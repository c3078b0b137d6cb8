package com.tencent.ep.transferui.media

import android.content.Context

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.main.BindedDeviceCache

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 相册备份管理（进程内单例，见 [getInstance]）。
 *
 * 一次备份（[startMediaBackup]）：抢占全局备份锁 → 取得待备份清单（暂停清单 / 扫描快照 /
 * 重新扫描）→ 交给 [HttpsBackupOrchestrator] 走 HTTPS 上传 → 整理成 [BackupCompletionResult]，
 * 经 [StartMediaBackupListener] 更新卡片、历史、上报与通知。
 *
 * 本轮状态（进行中、目标设备、进度、完成结果、暂停清单）放在伴生对象里，
 * 供各页面与前台服务在任意时刻读取。
 */
class MediaBackupManager private constructor(context: Context) {

    companion object {
        private const val TAG = "MediaBackupManager"

        @Volatile
        private var instance: MediaBackupManager? = null

        @JvmStatic
        fun getInstance(context: Context): MediaBackupManager =
            instance ?: synchronized(this) {
                instance ?: MediaBackupManager(context.applicationContext).also { instance = it }
            }

        /** 备份完成结果（一轮一个），页面与通知据此展示 */
        data class BackupCompletionResult(
            val success: Boolean,
            val message: String,
            val finalProgress: BackupProgressInfo? = null,
            val processedFiles: Long = 0L,
            val successFiles: Long = 0L,
            val failedFiles: Long = 0L,
            /** 本轮去重后计划传输的文件数 */
            val batchTotalFiles: Long = 0L,
            val newFilesKnown: Boolean = false,
            val scannedTotalFiles: Long = 0L,
            val scannedPhotos: Int = 0,
            val scannedVideos: Int = 0,
            val requestMode: String = "https",
            val isFirstBackup: Boolean = false,
            val duration: Long = 0L,
            val triggerDimension: String = "",
            /** 本轮全部传完，PC 上有了一份新的完整快照 */
            val hasNewCompleteSnapshot: Boolean = false,
            val completeSnapshotFiles: Long = 0L,
            val completeSnapshotBytes: Long = 0L,
            /** 本轮未传完但已有文件传到 PC */
            val hasNewIncompleteSnapshot: Boolean = false,
            val incompleteSnapshotFiles: Long = 0L,
            val incompleteSnapshotBytes: Long = 0L,
            /** 去重后没有需要传的文件 */
            val nothingToTransfer: Boolean = false,
            /** 上报用错误码，成功为 0 */
            val reportErrorCode: Int = 0,
            val totalBytes: Long = 0L,
            val attemptedBytes: Long = 0L,
            val speedMBps: Double = 0.0,
            val endReason: String = "",
        )

        // ---- 本轮状态 ----

        /** 全局备份锁：同一时刻只有一轮备份 */
        @JvmField
        val sIsBackupInProgress = AtomicBoolean(false)

        /** 后台还原进行中（由 [RemoteTransferImpl] 置位） */
        @JvmField
        val sIsRestoring = AtomicBoolean(false)

        @Volatile @JvmField var sCurrentBackupId: String = ""
        @Volatile @JvmField var sCurrentPcDeviceId: String = ""
        @Volatile @JvmField var sCurrentBackupStartTime: Long = 0L
        @Volatile @JvmField var sCurrentBackupType: String = "full"
        @Volatile @JvmField var sCurrentIsFirstBackup: Boolean = false
        @Volatile @JvmField var sCurrentPhotos: List<MediaItem> = emptyList()
        @Volatile @JvmField var sCurrentVideos: List<MediaItem> = emptyList()
        @Volatile @JvmField var sCurrentScanTotalFiles: Long = 0L
        @Volatile @JvmField var sCurrentPendingFiles: Int = 0
        @Volatile @JvmField var sLastProgress: BackupProgressInfo? = null
        @Volatile @JvmField var sLastProgressReportBucket: Int = -1
        @Volatile @JvmField var sLastCompletionResult: BackupCompletionResult? = null
        @Volatile @JvmField var sCompletionUiPending: Boolean = false
        @Volatile @JvmField var sHttpsPartialFiles: Long = 0L
        @Volatile @JvmField var sHttpsPartialBytes: Long = 0L

        /** 下一轮备份的触发来源（[setBackupTrigger]）与本轮上报用的来源 */
        @Volatile @JvmField var sCurrentTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.MANUAL
        @Volatile @JvmField var sReportTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.MANUAL

        // ---- 漏斗上报状态 ----

        @Volatile @JvmField var sTransStartNewReported: Boolean = false
        @Volatile @JvmField var sTransBackgroundNewReported: Boolean = false
        @Volatile @JvmField var sTransEndNewReported: Boolean = false
        @Volatile @JvmField var sFunnelPlannedFiles: Long = 0L
        @Volatile @JvmField var sFunnelPlannedBytes: Long = 0L
        @Volatile @JvmField var sFunnelPlannedPhotos: Int = 0
        @Volatile @JvmField var sFunnelPlannedVideos: Int = 0
        @Volatile @JvmField var sMobileIpsAtFunnelStart: String = ""
        @Volatile @JvmField var sNetworkLostDuringBackup: Boolean = false
        @Volatile @JvmField var sNetworkChangedDuringBackup: Boolean = false

        /** 暂停时保存的未传清单，下一轮优先续传 */
        @Volatile
        private var pausedPhotos: List<MediaItem> = emptyList()
        @Volatile
        private var pausedVideos: List<MediaItem> = emptyList()

        @Volatile
        private var endTransferRequested = false

        /** 本进程内用户手动结束过传输的设备，自动备份跳过直到进程重启 */
        private val autoBackupSuppressedDevices: MutableSet<String> =
            Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

        private val historyChangedListeners = CopyOnWriteArrayList<(String) -> Unit>()

        /** 最近一次环境失败的原因（如 HTTPS 未就绪），进上报 */
        @Volatile
        private var lastEnvFailure: String = ""

        // ---- 查询 ----

        @JvmStatic
        fun isAnyBackupInProgress(): Boolean = sIsBackupInProgress.get()

        @JvmStatic
        fun isRestoring(): Boolean = sIsRestoring.get()

        @JvmStatic
        fun getCurrentBackupId(): String? = sCurrentBackupId.takeIf { it.isNotEmpty() }

        /** 本轮目标 PC，空串表示没有 */
        val currentPcDeviceId: String get() = sCurrentPcDeviceId

        val currentProgress: BackupProgressInfo? get() = sLastProgress

        val lastCompletionResult: BackupCompletionResult? get() = sLastCompletionResult

        /** 本轮去重后待传的文件数 */
        val currentPendingTotal: Int get() = sCurrentPendingFiles

        /** 本轮扫描到的照片与视频总数 */
        val currentBackupTotal: Int get() = sCurrentPhotos.size + sCurrentVideos.size

        /** 有暂停时保存的未传清单、且当前没有备份在跑，可以续传 */
        val isPausedAndResumable: Boolean
            get() = !sIsBackupInProgress.get() && (pausedPhotos.isNotEmpty() || pausedVideos.isNotEmpty())

        /** 有备份或还原在进行时给用户的提示，空闲时为 null */
        @JvmStatic
        fun globalBusyUserHint(): String? = when {
            sIsBackupInProgress.get() -> "正在传输中，请等待传输完成后再操作"
            sIsRestoring.get() -> "正在恢复中，请等待恢复完成后再操作"
            else -> null
        }

        /** 在本轮清单里按文件名找媒体（[fullPath] 可带目录） */
        @JvmStatic
        fun findMediaByName(fullPath: String): Pair<MediaItem, Boolean>? {
            val name = fullPath.substringAfterLast('/')
            if (name.isEmpty()) return null
            val dir = fullPath.substringBeforeLast('/', "").trim('/')
            val candidates = (sCurrentPhotos + sCurrentVideos).filter { it.name == name }
            val found = if (candidates.size <= 1) candidates.firstOrNull()
            else candidates.firstOrNull { dir.endsWith(it.relativePath.trim().trim('/')) } ?: candidates.first()
            return found?.let { it to sCurrentVideos.contains(it) }
        }

        /** 设备名：优先在线设备信息，其次已绑定设备缓存 */
        @JvmStatic
        fun resolveDeviceName(pcDeviceId: String?): String? {
            if (pcDeviceId.isNullOrEmpty()) return null
            RemoteTransferImpl.me?.getDevice(pcDeviceId)?.deviceName?.takeIf { it.isNotEmpty() }?.let { return it }
            val ctx = RemoteTransferImpl.me?.context ?: instance?.context ?: return null
            return runCatching {
                BindedDeviceCache(ctx).load().firstOrNull { it.deviceId == pcDeviceId }?.deviceName
            }.getOrNull()?.takeIf { it.isNotEmpty() }
        }

        /** 设备 IP：优先可达 IP，其次上报的第一个 IP */
        @JvmStatic
        fun resolveDeviceIp(pcDeviceId: String?): String? {
            if (pcDeviceId.isNullOrEmpty()) return null
            val me = RemoteTransferImpl.me ?: return null
            me.getDeviceReachableIp(pcDeviceId)?.takeIf { it.isNotEmpty() }?.let { return it }
            return me.getDevice(pcDeviceId)?.ipList?.firstOrNull()
        }

        // ---- 触发来源 ----

        @JvmStatic
        fun setBackupTrigger(trigger: BackupHistoryStore.BackupTrigger) {
            sCurrentTrigger = trigger
            sReportTrigger = trigger
        }

        // ---- 完成页 ----

        @JvmStatic
        fun markCompletionUiPending() {
            sCompletionUiPending = true
        }

        @JvmStatic
        fun hasPendingCompletionUi(): Boolean = sCompletionUiPending && sLastCompletionResult != null

        /** 取走“待展示完成页”标记，返回取走前是否存在 */
        @JvmStatic
        fun consumePendingCompletionUi(): Boolean {
            val pending = hasPendingCompletionUi()
            sCompletionUiPending = false
            return pending
        }

        // ---- 结束传输 / 暂停 ----

        @JvmStatic
        fun markEndTransferRequested() {
            endTransferRequested = true
        }

        @JvmStatic
        fun clearEndTransferRequested() {
            endTransferRequested = false
        }

        @JvmStatic
        fun consumeEndTransferRequested(): Boolean {
            val requested = endTransferRequested
            endTransferRequested = false
            return requested
        }

        @JvmStatic
        fun suppressAutoBackupUntilProcessRestart(pcDeviceId: String?) {
            if (!pcDeviceId.isNullOrEmpty()) autoBackupSuppressedDevices.add(pcDeviceId)
        }

        @JvmStatic
        fun isAutoBackupSuppressedUntilRestart(pcDeviceId: String): Boolean =
            autoBackupSuppressedDevices.contains(pcDeviceId)

        /**
         * 请求暂停当前备份：正在上传的文件会被取消，未传完的清单留作续传。
         * @return 当前没有备份在跑时为 false
         */
        @JvmStatic
        fun pauseCurrentBackup(): Boolean {
            val manager = instance ?: return false
            if (!sIsBackupInProgress.get()) return false
            val orchestrator = manager.orchestrator ?: return false
            TransferLog.i(TAG, "⏸ pauseCurrentBackup: backupId=${sCurrentBackupId.take(8)}, endTransfer=$endTransferRequested")
            orchestrator.cancel(endedByMobileUser = endTransferRequested)
            return true
        }

        /** 丢弃暂停清单，下一轮重新扫描 */
        @JvmStatic
        fun discardPausedBackup() {
            pausedPhotos = emptyList()
            pausedVideos = emptyList()
        }

        /** 取走暂停清单（照片, 视频）；没有时为两个空表 */
        @JvmStatic
        fun consumePausedSnapshot(): Pair<List<MediaItem>, List<MediaItem>> {
            val snapshot = Pair(pausedPhotos, pausedVideos)
            discardPausedBackup()
            return snapshot
        }

        // ---- 历史变更 ----

        @JvmStatic
        fun addHistoryChangedListener(listener: (String) -> Unit) {
            historyChangedListeners.addIfAbsent(listener)
        }

        @JvmStatic
        fun removeHistoryChangedListener(listener: (String) -> Unit) {
            historyChangedListeners.remove(listener)
        }

        private fun notifyHistoryChanged(pcDeviceId: String) {
            for (listener in historyChangedListeners) {
                try {
                    listener(pcDeviceId)
                } catch (e: Throwable) {
                    TransferLog.w(TAG, "historyChangedListener 异常: ${e.message}")
                }
            }
        }

        // ---- 前后台 ----

        @JvmStatic
        fun onAppEnteredForeground() {
            instance?.orchestrator?.onAppEnteredForeground()
        }

        /** 传输中退到后台：每轮只报一次 trans_background */
        @JvmStatic
        fun onAppEnteredBackground() {
            instance?.orchestrator?.onAppEnteredBackground()
            if (!sIsBackupInProgress.get() || sTransBackgroundNewReported) return
            sTransBackgroundNewReported = true
            TransferReport.report(
                TransferEvents.TRANS_BACKGROUND_NEW,
                mapOf("dimension" to TransferEvents.dimOf(
                    "backupId" to sCurrentBackupId,
                    "trigger" to triggerDim(sReportTrigger),
                ))
            )
        }

        // ---- 上报 ----

        private fun triggerDim(trigger: BackupHistoryStore.BackupTrigger): String =
            if (trigger == BackupHistoryStore.BackupTrigger.AUTO) "auto" else "manual"

        private fun isFirstDim(): String = if (sCurrentIsFirstBackup) "first" else "repeat"

        /** 去重算出待传规模后报一次 trans_start，并记下漏斗起点 */
        @JvmStatic
        fun reportTransStartNew(pendingFiles: Int, totalBytes: Long, pendingPhotos: Int, pendingVideos: Int) {
            sFunnelPlannedFiles = pendingFiles.toLong()
            sFunnelPlannedBytes = totalBytes
            sFunnelPlannedPhotos = pendingPhotos
            sFunnelPlannedVideos = pendingVideos
            sMobileIpsAtFunnelStart = RemoteTransferImpl.me?.localDevice?.ipList?.joinToString(",").orEmpty()
            if (sTransStartNewReported) return
            sTransStartNewReported = true
            val task = TransferBackupReportEnv.TaskFields(
                trigger = triggerDim(sReportTrigger),
                isFirst = isFirstDim(),
                backupId = sCurrentBackupId,
                totalFiles = pendingFiles.toLong(),
                totalBytes = totalBytes,
                photos = pendingPhotos,
                videos = pendingVideos,
            )
            TransferReport.report(
                TransferEvents.TRANS_START_NEW,
                mapOf("dimension" to TransferBackupReportEnv.commonDim(sCurrentPcDeviceId, task))
            )
        }

        /**
         * 一轮结束的结算事件：全部成功 / 部分成功 / 失败三选一，每轮只报一次；
         * 用户手动结束按失败结算并带上 endedByUser。
         */
        @JvmStatic
        fun reportBackupCompletionEvents(completion: BackupCompletionResult, isUserEnded: Boolean) {
            if (sTransEndNewReported) return
            sTransEndNewReported = true
            val event = when {
                completion.success && completion.failedFiles == 0L -> TransferEvents.TRANS_ALL_SUCCESS_NEW
                completion.successFiles > 0L -> TransferEvents.TRANS_PART_SUCCESS_NEW
                else -> TransferEvents.TRANS_FAIL_NEW
            }
            val durationMs = if (sCurrentBackupStartTime > 0L) {
                (System.currentTimeMillis() - sCurrentBackupStartTime).coerceAtLeast(0L)
            } else {
                0L
            }
            val failedBytes = (completion.attemptedBytes - completion.totalBytes).coerceAtLeast(0L)
            val task = TransferBackupReportEnv.TaskFields(
                trigger = triggerDim(sReportTrigger),
                isFirst = isFirstDim(),
                backupId = sCurrentBackupId,
                totalFiles = sFunnelPlannedFiles,
                totalBytes = sFunnelPlannedBytes,
                photos = sFunnelPlannedPhotos,
                videos = sFunnelPlannedVideos,
                successFiles = completion.successFiles,
                successBytes = completion.totalBytes,
                failedFiles = completion.failedFiles,
                failedBytes = failedBytes,
                duration = (durationMs / 1000).toString(),
                speedMBps = String.format(java.util.Locale.US, "%.2f", completion.speedMBps),
            )
            val pairs = TransferBackupReportEnv.commonPairs(sCurrentPcDeviceId, task).toMutableList()
            pairs.add("endedByUser" to (if (isUserEnded) 1 else 0))
            pairs.add("errorCode" to completion.reportErrorCode)
            pairs.add("networkLost" to (if (sNetworkLostDuringBackup) 1 else 0))
            pairs.add("networkChanged" to (if (sNetworkChangedDuringBackup || mobileIpsChanged()) 1 else 0))
            if (lastEnvFailure.isNotEmpty()) pairs.add("envFailure" to lastEnvFailure)
            TransferReport.report(event, mapOf("dimension" to TransferEvents.dimOf(*pairs.toTypedArray())))
            lastEnvFailure = ""
        }

        private fun mobileIpsChanged(): Boolean {
            val start = sMobileIpsAtFunnelStart
            if (start.isEmpty()) return false
            val now = RemoteTransferImpl.me?.localDevice?.ipList?.joinToString(",") ?: return false
            return now != start
        }

        /** 记下本轮因环境原因（未开始上传）失败，随结算上报 */
        @JvmStatic
        fun markBackupEnvFailure(reason: String) {
            lastEnvFailure = reason
            TransferLog.w(TAG, "markBackupEnvFailure: $reason")
        }

        /** 调用栈里从第 [skip] 帧起的 [depth] 帧，形如 "Foo.bar:42 <- Baz.qux:7" */
        @JvmStatic
        fun callerStackHead(skip: Int, depth: Int): String =
            Throwable().stackTrace.drop(skip).take(depth).joinToString(" <- ", transform = StackHeadFormatter)
    }

    val context: Context = context.applicationContext

    /** 当前一轮的 HTTPS 编排器；暂停与前后台统计经它转发 */
    @Volatile
    internal var orchestrator: HttpsBackupOrchestrator? = null

    // ==================== 备份入口 ====================

    /**
     * 对 [targetPcDeviceId] 做一轮完整备份，挂起直到本轮结束。
     * [preScanned] 为仍有效的扫描快照时复用它，跳过重新扫描。
     */
    suspend fun startMediaBackup(
        listener: BackupListener,
        targetPcDeviceId: String,
        preScanned: MediaScanSnapshot? = null
    ) {
        StartMediaBackupCoroutine(this, targetPcDeviceId, listener, preScanned).run()
    }

    /**
     * 进度页发起的一轮：迁移模式记为 [BackupHistoryStore.BackupTrigger.MIGRATION]，其余记为手动备份。
     */
    suspend fun startBackup(pcDeviceId: String?, mode: String, listener: BackupListener) {
        if (pcDeviceId.isNullOrEmpty()) {
            listener.onBackupComplete(false, "NO_DEVICE")
            return
        }
        setBackupTrigger(
            if (mode == "migrate") BackupHistoryStore.BackupTrigger.MIGRATION
            else BackupHistoryStore.BackupTrigger.MANUAL
        )
        startMediaBackup(listener, pcDeviceId)
    }

    /**
     * 自动备份前的判定：快照里有照片或视频不在该 PC 的去重清单里。
     * 拉不到清单时按“有新内容”处理。
     */
    fun shouldBackup(pcDeviceId: String, snapshot: MediaScanSnapshot?): Boolean {
        if (pcDeviceId.isBlank()) return false
        if (isAutoBackupSuppressedUntilRestart(pcDeviceId)) return false
        if (snapshot != null && snapshot.validatedCount == 0) return false
        val pending = com.tencent.ep.transferui.devices.BackupPendingCounter.computePendingCount(context, pcDeviceId)
        TransferLog.i(TAG, "shouldBackup(${pcDeviceId.take(8)}): pending=$pending")
        return pending > 0
    }

    /**
     * 设备解绑后忘掉为它记下的媒体状态：已备份清单（[BackupRecordStore]）与本进程内的自动备份抑制。
     */
    fun clearMediaSignature(pcDeviceId: String) {
        if (pcDeviceId.isEmpty()) return
        BackupRecordStore.getInstance(context).clear(pcDeviceId)
        autoBackupSuppressedDevices.remove(pcDeviceId)
    }

    /** 按 [tag] 注册相册变化回调并开始监听 */
    fun startMediaObserver(tag: String, onChanged: () -> Unit) {
        Scanner.init(context)
        Scanner.startMediaObserver(tag, onChanged)
    }

    fun stopMediaObserver(tag: String) {
        Scanner.stopMediaObserver(tag)
    }

    /**
     * 跑一轮 HTTPS 上传并收尾：进度经 [listener]，结果整理成 [BackupCompletionResult]；
     * 暂停时把未传完的照片 / 视频留作续传清单。结束时释放全局锁并恢复相册监听。
     */
    internal fun runHttpsMediaBackup(
        backupId: String,
        targetPcDeviceId: String,
        photos: List<MediaItem>,
        videos: List<MediaItem>,
        totalScannedFiles: Int,
        totalSizeBytes: Long,
        remote: RemoteTransferImpl?,
        listener: BackupListener
    ) {
        val orch = HttpsBackupOrchestrator(context)
        orchestrator = orch
        listener.onLog("HTTPS 备份: files=$totalScannedFiles bytes=$totalSizeBytes remote=${remote != null}")
        val r = try {
            orch.run(
                backupId = backupId,
                pcDeviceId = targetPcDeviceId,
                photos = photos,
                videos = videos,
                isManual = sCurrentTrigger != BackupHistoryStore.BackupTrigger.AUTO,
                isFirst = sCurrentIsFirstBackup,
                onProgress = HttpsProgressHandler(listener),
                onLog = HttpsLogHandler(listener),
                onFunnelStart = HttpsPendingHandler(listener),
            )
        } finally {
            orchestrator = null
        }
        if (r.paused) {
            keepUnsentForResume(r, photos, videos)
        } else {
            discardPausedBackup()
        }
        if (!r.success && !r.paused) {
            sHttpsPartialFiles = r.successFiles.toLong()
            sHttpsPartialBytes = r.totalBytes
        }
        sLastCompletionResult = buildCompletionResult(r)
        // 锁先释放再回调，回调里可以立即开始下一轮
        sIsBackupInProgress.set(false)
        try {
            Scanner.resumeObserver()
        } catch (e: Exception) {
            TransferLog.w(TAG, "恢复 MediaObserver 失败: ${e.message}")
        }
        listener.onBackupComplete(r.success, if (r.paused) "PAUSED" else r.message)
        sCurrentBackupId = ""
    }

    /**
     * 暂停时保留本轮的整份清单作续传清单；下一轮按 PC 的去重清单跳过已传的文件。
     */
    private fun keepUnsentForResume(r: HttpsBackupOrchestrator.Result, photos: List<MediaItem>, videos: List<MediaItem>) {
        pausedPhotos = photos
        pausedVideos = videos
        TransferLog.i(TAG, "⏸ 保留续传清单: photos=${photos.size} videos=${videos.size} ok=${r.successFiles}")
    }

    private fun buildCompletionResult(r: HttpsBackupOrchestrator.Result): BackupCompletionResult {
        val progress = sLastProgress
        val sentAny = r.successFiles > 0
        return BackupCompletionResult(
            success = r.success,
            message = if (r.paused) "PAUSED" else r.message,
            finalProgress = progress,
            processedFiles = (r.successFiles + r.failedFiles).toLong(),
            successFiles = r.successFiles.toLong(),
            failedFiles = r.failedFiles.toLong(),
            batchTotalFiles = r.pendingFiles.toLong(),
            newFilesKnown = true,
            scannedTotalFiles = sCurrentScanTotalFiles,
            scannedPhotos = sCurrentPhotos.size,
            scannedVideos = sCurrentVideos.size,
            requestMode = "https",
            isFirstBackup = sCurrentIsFirstBackup,
            duration = r.durationMs,
            triggerDimension = triggerDimension(),
            hasNewCompleteSnapshot = r.success && sentAny,
            completeSnapshotFiles = if (r.success) (r.successFiles + r.skippedFiles).toLong() else 0L,
            completeSnapshotBytes = if (r.success) r.totalBytes else 0L,
            hasNewIncompleteSnapshot = !r.success && sentAny,
            incompleteSnapshotFiles = if (!r.success) r.successFiles.toLong() else 0L,
            incompleteSnapshotBytes = if (!r.success) r.totalBytes else 0L,
            nothingToTransfer = r.success && r.pendingFiles == 0,
            reportErrorCode = if (r.success) 0 else r.errorCode,
            totalBytes = r.totalBytes,
            attemptedBytes = r.attemptedBytes,
            speedMBps = r.speedMBps,
            endReason = r.endReason,
        )
    }

    // ==================== 供本轮 listener 使用 ====================

    /** 本轮触发来源的上报维度 */
    fun triggerDimension(): String = triggerDim(sReportTrigger)

    /** 本轮目标 PC；没有时退到当前已连接的 PC */
    fun connectedDeviceIdForBackup(): String? {
        sCurrentPcDeviceId.takeIf { it.isNotEmpty() }?.let { return it }
        val tm = RemoteTransferImpl.me?.transferManager ?: return null
        return tm.connectedDeviceIds.firstOrNull()
    }

    /** 本轮成功文件数：结果里有就用结果，否则用 HTTPS 部分成功计数 */
    fun resolveSuccessFileCount(completion: BackupCompletionResult): Long =
        if (completion.successFiles > 0L) completion.successFiles else sHttpsPartialFiles

    fun resolveBackupDeviceName(pcDeviceId: String?): String? = resolveDeviceName(pcDeviceId)

    fun resolveBackupDeviceIp(pcDeviceId: String?): String? = resolveDeviceIp(pcDeviceId)

    /** 把一轮结果记进该 PC 的备份历史 */
    fun recordBackupHistory(pcDeviceId: String, completion: BackupCompletionResult) {
        if (pcDeviceId.isEmpty()) return
        val result = when {
            completion.success && completion.failedFiles == 0L -> BackupHistoryStore.BackupResult.SUCCESS
            completion.successFiles > 0L -> BackupHistoryStore.BackupResult.PARTIAL
            else -> BackupHistoryStore.BackupResult.FAILED
        }
        addHistory(pcDeviceId, result, completion, if (result == BackupHistoryStore.BackupResult.SUCCESS) "" else completion.message)
    }

    /** 用户手动结束传输：已传部分记为部分成功，没有传出任何文件记为失败 */
    fun recordUserEndTransferHistory(completion: BackupCompletionResult) {
        val pcDeviceId = sCurrentPcDeviceId
        if (pcDeviceId.isEmpty()) return
        val result = if (completion.successFiles > 0L) BackupHistoryStore.BackupResult.PARTIAL
        else BackupHistoryStore.BackupResult.FAILED
        addHistory(pcDeviceId, result, completion, "USER_END_TRANSFER")
    }

    private fun addHistory(
        pcDeviceId: String,
        result: BackupHistoryStore.BackupResult,
        completion: BackupCompletionResult,
        errorMessage: String
    ) {
        val uploaded = completion.successFiles.toInt()
        // 成功数按本轮计划的照片 / 视频比例拆分
        val plannedTotal = sFunnelPlannedPhotos + sFunnelPlannedVideos
        val videoCount = if (plannedTotal > 0) (uploaded.toLong() * sFunnelPlannedVideos / plannedTotal).toInt() else 0
        val photoCount = uploaded - videoCount
        BackupHistoryStore.getInstance(context).add(
            pcDeviceId,
            BackupHistoryStore.BackupHistoryEntry(
                backupId = sCurrentBackupId,
                pcDeviceId = pcDeviceId,
                trigger = sReportTrigger,
                result = result,
                photoCount = photoCount,
                videoCount = videoCount,
                totalSize = completion.totalBytes,
                timestamp = System.currentTimeMillis(),
                errorMessage = errorMessage
            )
        )
        notifyHistoryChanged(pcDeviceId)
    }
}
