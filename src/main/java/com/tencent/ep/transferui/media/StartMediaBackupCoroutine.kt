/*
 * Starts one full media backup run toward a single PC device and hands the resulting file list to
 * the manager's HTTPS backup routine. run() first rejects a blank target or an auto-triggered run
 * that is suppressed for that device, then claims the process-wide flag sIsBackupInProgress with a
 * compare-and-set so that only one run proceeds at a time. After claiming it, run() resets the
 * per-run fields on MediaBackupManager, assigns a fresh backup ID that the wrapping listener reads
 * through a shared reference, and checks HTTPS readiness. The file list comes from a paused
 * snapshot, a reusable pre-scan or a fresh scan, in that order, with the media observer paused
 * meanwhile. The HTTPS-not-ready path and the exception path clear the flag themselves.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.info.BackupProgressActivity
import com.tencent.ep.transferui.service.TransferForegroundService
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * 媒体库完整备份入口：校验目标设备、抢占全局备份锁并重置本轮状态，
 * 随后取得待备份清单（暂停清单 / 扫描快照 / 重新扫描），交给 HTTPS 备份流程。
 */
internal class StartMediaBackupCoroutine(
    private val manager: MediaBackupManager,
    private val targetPcDeviceId: String,
    private val outerListener: BackupListener,
    private val preScanned: MediaScanSnapshot?,
) {
    /**
     * The two earliest rejections report to outerListener directly, because the wrapping listener
     * is only built after them.
     */
    suspend fun run() {
        // 未指定备份目标设备时直接拒绝启动
        if (targetPcDeviceId.isBlank()) {
            TransferLog.w(
                "MediaBackupManager",
                "startMediaBackup: targetPcDeviceId 为空，拒绝启动"
            )
            // Returns before the lock or any shared field is touched.
            outerListener.onBackupComplete(false, "未指定备份目标设备")
            return
        }

        // 自动触发时，若本进程内已手动结束过该设备的传输则跳过
        if (MediaBackupManager.sCurrentTrigger == BackupHistoryStore.BackupTrigger.AUTO &&
            MediaBackupManager.isAutoBackupSuppressedUntilRestart(targetPcDeviceId)
        ) {
            TransferLog.i(
                "MediaBackupManager",
                "startMediaBackup: 本进程已手动结束过传输，跳过自动同步 " +
                    "device=${targetPcDeviceId.take(8)}"
            )
            // Reported as a failed completion carrying a fixed reason code, again before any
            // shared state changes.
            outerListener.onBackupComplete(false, "AUTO_SUPPRESSED_UNTIL_RESTART")
            return
        }

        // listener 通过引用读取本次备份的 backupId（抢锁成功后才生成）
        val backupIdRef = Ref.ObjectRef<String>()
        // Until the lock is won the element stays empty, so a callback fired on the busy path sees
        // an empty ID.
        backupIdRef.element = ""

        // 本次备份使用的 listener
        val listener: BackupListener = StartMediaBackupListener(manager, outerListener, backupIdRef)

        // 诊断日志：记录锁状态与调用栈头，无业务副作用
        val callerHead = MediaBackupManager.callerStackHead(2, 4)
        // The hex hash only tells manager instances apart in the logs; the same expression is
        // rebuilt in the lock-success log.
        val mgrId = "#${manager.hashCode().toString(16)}"
        run {
            val t = Thread.currentThread()
            TransferLog.i(
                "MediaBackupManager",
                "▶️ startMediaBackup ENTRY | mgr=$mgrId | thread=${t.name}#${t.id} | " +
                    "globalLock=${MediaBackupManager.sIsBackupInProgress.get()} " +
                    "ongoingId=${MediaBackupManager.sCurrentBackupId.take(8)} | " +
                    "isRestoring=${MediaBackupManager.sIsRestoring.get()} | " +
                    "caller=[$callerHead]"
            )
        }
        // compareAndSet succeeds only if the flag was false, so of two concurrent calls exactly
        // one proceeds and the other leaves all shared state untouched.
        if (!MediaBackupManager.sIsBackupInProgress.compareAndSet(false, true)) {
            // 已有备份在进行：记录日志并通过 listener 告知上层本次请求被忽略
            val busyMsg =
                "🛑 备份抢占失败（已在进行 backupId=${MediaBackupManager.sCurrentBackupId.take(8)}...），" +
                    "本次请求被忽略 | caller=[$callerHead]"
            TransferLog.w("MediaBackupManager", busyMsg)
            listener.onLog(busyMsg)
            // This path calls only onLog and never onBackupComplete, so the caller gets no
            // completion callback for the ignored request.
            return
        }
        // 抢锁成功
        TransferLog.i(
            "MediaBackupManager",
            "🔒 备份锁抢占成功 by mgr=${"#${manager.hashCode().toString(16)}"}"
        )

        // 清除该设备的备份状态
        BackupStateCenter.clear(targetPcDeviceId)

        // 自动触发时上报检测到新照片
        if (MediaBackupManager.sCurrentTrigger == BackupHistoryStore.BackupTrigger.AUTO) {
            TransferReport.report(
                "tf_auto_backup_new_photo_detected",
                mapOf("dimension" to "trigger=auto")
            )
        }

        // 记录本次备份的目标设备
        MediaBackupManager.sCurrentPcDeviceId = targetPcDeviceId

        // 生成本次备份 ID 并记录开始时间
        val backupId = UUID.randomUUID().toString()
        val startMs = System.currentTimeMillis()
        MediaBackupManager.sCurrentBackupId = backupId
        // The shared ID and the listener's reference are set together, so both hold the same value
        // before any later callback.
        backupIdRef.element = backupId
        // 重置本轮上报标志、计划规模与网络变化标志
        MediaBackupManager.sTransStartNewReported = false
        MediaBackupManager.sTransBackgroundNewReported = false
        MediaBackupManager.sTransEndNewReported = false
        MediaBackupManager.sFunnelPlannedFiles = 0L
        MediaBackupManager.sFunnelPlannedBytes = 0L
        MediaBackupManager.sFunnelPlannedPhotos = 0
        MediaBackupManager.sFunnelPlannedVideos = 0
        MediaBackupManager.sMobileIpsAtFunnelStart = ""
        MediaBackupManager.sNetworkLostDuringBackup = false
        MediaBackupManager.sNetworkChangedDuringBackup = false
        // 重置 PC Wi-Fi 频段记录
        TransferBackupReportEnv.resetPcWifiBand()
        MediaBackupManager.sCurrentBackupStartTime = startMs
        // 默认按全量备份
        MediaBackupManager.sCurrentBackupType = "full"
        // 该设备没有成功的历史记录即视为首次备份；读取失败按非首次处理
        MediaBackupManager.sCurrentIsFirstBackup = runCatching {
            // none { it.success } is true for an empty history, so a device with no records counts
            // as a first backup; for example, records [fail, fail] give true, while a single
            // successful record gives false.
            BackupHistoryStore.getInstance(manager.context)
                .load(MediaBackupManager.sCurrentPcDeviceId)
                .none { it.success }
        }.getOrDefault(false)
        // 清上次缓存 progress，防止新备份开始前 UI 取到上次残留的完成态
        MediaBackupManager.sLastProgress = null
        // 清上次完成态缓存 + PENDING 标志
        MediaBackupManager.sLastCompletionResult = null
        MediaBackupManager.sCompletionUiPending = false
        // 清扫描累加器，start 时重置
        MediaBackupManager.sCurrentScanTotalFiles = 0L
        // Both are zeroed here; sCurrentScanTotalFiles is filled in again once the file list is
        // known.
        MediaBackupManager.sCurrentPendingFiles = 0

        // 前置 HTTPS 就绪校验：未就绪则释放锁并结束本次备份
        run {
            // A thrown exception or a null RemoteTransferImpl.me both yield false, so readiness is
            // accepted only on an explicit true.
            val httpReady =
                runCatching { RemoteTransferImpl.me?.isHttpBackupReady(targetPcDeviceId) == true }
                    .getOrDefault(false)
            if (!httpReady) {
                // 必须在 return 之前释放全局锁，否则所有后续备份请求都会被拒绝
                MediaBackupManager.sIsBackupInProgress.set(false)
                // Clearing the ID keeps later ENTRY and busy logs from showing this abandoned run.
                MediaBackupManager.sCurrentBackupId = ""
                // 标记为环境失败
                MediaBackupManager.markBackupEnvFailure("https-not-ready-at-start")
                val httpsMsg =
                    "🚪 startMediaBackup 拦截：设备 ${targetPcDeviceId.take(8)} HTTPS 未配置，已释放锁 | caller=[$callerHead]"
                TransferLog.w("MediaBackupManager", httpsMsg)
                listener.onLog(httpsMsg)
                // Fires after the flag is already false, so a new start issued from this callback
                // can claim the lock.
                listener.onBackupComplete(false, "设备未配置 HTTPS，无法开始备份")
                return
            }
        }

        // 启动/刷新前台服务；失败不影响备份继续
        runCatching {
            TransferForegroundService.start(
                manager.context,
                "正在备份照片",
                "请勿杀掉应用",
                BackupProgressActivity::class.java,
            )
            TransferLog.d("MediaBackupManager", "📡 备份开始：已启动/刷新前台服务")
        }.onFailure { e ->
            TransferLog.w("MediaBackupManager", "启动前台服务失败（不影响备份继续）: ${e.message}")
        }
        // A null instance does not stop the run; it is still passed on as tRemote to
        // runHttpsMediaBackup.
        val tRemote = RemoteTransferImpl.me
        if (tRemote == null) {
            TransferLog.w("MediaBackupManager", "无法获取 RemoteTransferImpl 实例")
        }
        // 手动备份允许用户中途取消后再次启动，startMediaBackup 是一次新的传输意图。
        if (tRemote != null) {
            // 清除当前设备的取消标志，允许传输正常工作
            tRemote.transferManager?.clearDeviceTransferCanceled(targetPcDeviceId)
        }
        TransferLog.i(
            "MediaBackupManager",
            "▶️ startMediaBackup: deviceId=${targetPcDeviceId.take(8)} 已清除设备取消标志"
        )

        // 扫描与传输；任何异常都在下方统一收口并释放锁
        try {
            // 备份期间暂停媒体观察器
            Scanner.pauseObserver()
            listener.onLog("========== 开始备份媒体库 ==========")
            listener.onLog("backupId=${backupId.take(8)}... 已抢占备份锁")
            // 1. 扫描图片和视频
            // 断点续传：优先读取暂停前保存的扫描清单，跳过重新扫描直接传剩余文件
            val paused = MediaBackupManager.consumePausedSnapshot()
            // A paused list wins if either half is non-empty; for example, (3 photos, no videos)
            // resumes those 3 photos without scanning.
            val (photos, videos) = if (paused.first.isNotEmpty() || paused.second.isNotEmpty()) {
                listener.onLog(
                    "♻️ 检测到上次暂停的清单，续传：photos=${paused.first.size} videos=${paused.second.size}"
                )
                paused
            } else if (Scanner.isSnapshotReusable(preScanned)) {
                // The non-null assertion throws if preScanned is null, and any such throw lands in
                // the catch block below.
                val snap = preScanned!!
                listener.onLog("♻️ 复用扫描快照：photos=${snap.photos.size} videos=${snap.videos.size}")
                // 复用快照时跳过实时扫描，直接用已校验数量更新扫描进度
                listener.onScanProgress(snap.validatedCount)
                Pair(snap.photos, snap.videos)
            } else {
                listener.onLog("扫描图片...")
                listener.onLog("扫描视频...")
                // The callback forwards each count the scan reports to onScanProgress.
                val snap = Scanner.obtainSnapshot { foundCount ->
                    listener.onScanProgress(foundCount)
                }
                listener.onLog("找到 ${snap.photos.size} 张图片")
                listener.onLog("找到 ${snap.videos.size} 个视频")
                Pair(snap.photos, snap.videos)
            }
            // 保存当前扫描结果
            MediaBackupManager.sCurrentPhotos = photos
            // Kept in shared state for the run; only the exception path below resets them to empty
            // lists.
            MediaBackupManager.sCurrentVideos = videos

            // 通知备份开始
            listener.onBackupStart(photos.size, videos.size)
            // Sums the per-item sizes; for example, photos of 2 and 3 plus one video of 10 give 15
            // bytes over 3 files.
            val totalSizeBytes = photos.sumOf { it.size } + videos.sumOf { it.size }
            val totalScannedFiles = photos.size + videos.size
            // Set just before the transfer call; after that call returns normally, this method
            // neither clears the lock flag and ID nor resumes the observer.
            MediaBackupManager.sCurrentScanTotalFiles = totalScannedFiles.toLong()

            // 2. 使用现有传输能力发送媒体文件
            manager.runHttpsMediaBackup(
                backupId, targetPcDeviceId, photos, videos,
                totalScannedFiles, totalSizeBytes, tRemote, listener
            )
        } catch (e: Exception) {
            // Only Exception is caught; failure is reported first and the lock is released
            // afterwards.
            TransferLog.e("MediaBackupManager", "备份异常: ${e.message}", e)
            listener.onLog("备份异常: ${e.message}")
            // Runs while sIsBackupInProgress is still true, so a restart attempted inside this
            // callback would be refused as busy.
            listener.onBackupComplete(false, "备份异常: ${e.message}")
            // 异常路径：释放全局锁，允许后续备份再起
            MediaBackupManager.sIsBackupInProgress.set(false)
            MediaBackupManager.sCurrentBackupId = ""
            MediaBackupManager.sCurrentPhotos = emptyList()
            // Emptying the lists drops the scanned items still held in shared state.
            MediaBackupManager.sCurrentVideos = emptyList()
            // 异常路径恢复 MediaObserver，避免观察器长时间暂停
            try {
                // Wrapped separately so that a failure here only logs and does not escape the
                // catch block.
                Scanner.resumeObserver()
            } catch (e: Exception) {
                TransferLog.w("MediaBackupManager", "异常路径恢复 MediaObserver 失败: ${e.message}")
            }
        }
    }
}
