/*
 * Wraps the outer backup listener for one round, updating shared MediaBackupManager companion
 * state, analytics events and the BackupStateCenter device card before forwarding each callback
 * outward. The round id sits in a Ref shared with the caller; onPendingComputed and
 * onBackupProgress compare it with sCurrentBackupId and drop callbacks from another round, while
 * an empty id drops nothing. onBackupComplete reads the stored progress snapshot, builds or reuses
 * the completion result, sets the card, records history, reports, notifies, forwards, and then
 * refreshes or stops the foreground service.
 */
package com.tencent.ep.transferui.media

import android.net.Uri
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.NotificationLandingConfig
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.devices.BackupPendingCounter
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.BackupCompletionResult
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentBackupId
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentBackupStartTime
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentIsFirstBackup
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentPcDeviceId
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentPendingFiles
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentPhotos
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentScanTotalFiles
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentTrigger
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sCurrentVideos
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sHttpsPartialBytes
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sHttpsPartialFiles
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sLastCompletionResult
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sLastProgress
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sLastProgressReportBucket
import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sReportTrigger
import com.tencent.ep.transferui.service.TransferForegroundService
import kotlin.jvm.internal.Ref

/** startMediaBackup 的内层 listener。 */
class StartMediaBackupListener(
    private val manager: MediaBackupManager,
    private val outerListener: BackupListener,
    private val thisBackupId: Ref.ObjectRef<String>,
) : BackupListener {

    /** 空 id = 尚未绑定；只有 id 非空且与当前不同才丢弃 */
    private fun isStaleRound(): Boolean {
        val id = thisBackupId.element
        // Example: round id "abc" while sCurrentBackupId is now "xyz" returns true, so the late
        // callback is ignored; only onPendingComputed and onBackupProgress consult this check.
        return id.isNotEmpty() && sCurrentBackupId != id
    }

    override fun onBackupStart(totalPhotos: Int, totalVideos: Int) {
        // Resetting to -1 makes the first progress callback of the round differ from the stored
        // bucket, so even 0% is reported; this method does no stale-round check.
        sLastProgressReportBucket = -1
        // The trigger is computed once so both start events carry the same value.
        val trigger = manager.triggerDimension()
        TransferLog.i(
            "MediaBackupManager",
            "[埋点诊断] onBackupStart: totalPhotos=$totalPhotos totalVideos=$totalVideos " +
                    "triggerDim=$trigger sReportTrigger=${sReportTrigger.name} sCurrentTrigger=${sCurrentTrigger.name}",
        )
        TransferReport.report(
            "tf_backup_start",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "trigger" to trigger,
                    "isFirst" to if (sCurrentIsFirstBackup) "first" else "repeat",
                ),
            ),
        )
        // The isFirst expression yields the same first/repeat value as the event above.
        TransferReport.report(
            "tf_transfer_start",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "trigger" to trigger,
                    "isFirst" to if (!sCurrentIsFirstBackup) "repeat" else "first",
                ),
            ),
        )
        // With no connected device id the card reset is skipped; otherwise it gets zero processed,
        // zero total and 0%.
        manager.connectedDeviceIdForBackup()
            ?.let { deviceId -> BackupStateCenter.onProgress(deviceId, 0, 0, 0) }
        // The outer listener is told only after the local reports and card reset.
        outerListener.onBackupStart(totalPhotos, totalVideos)
    }

    override fun onPendingComputed(pendingFiles: Int, pendingPhotos: Int, pendingVideos: Int) {
        // A stale round returns early, so neither shared state nor the outer listener is updated.
        if (isStaleRound()) return
        // Negative counts are clamped, e.g. -3 stores 0, while the log and the outer listener
        // still get the raw value.
        sCurrentPendingFiles = pendingFiles.coerceAtLeast(0)
        TransferLog.i(
            "MediaBackupManager",
            "增量待传数算出: pending=$pendingFiles (photos=$pendingPhotos videos=$pendingVideos) " +
                    "scanTotal=${sCurrentPhotos.size + sCurrentVideos.size}",
        )
        // The clamped pending count goes in the same position where onBackupProgress passes
        // totalFiles, with zero processed and 0%.
        manager.connectedDeviceIdForBackup()
            ?.let { deviceId ->
                BackupStateCenter.onProgress(deviceId, 0, sCurrentPendingFiles, 0)
            }
        outerListener.onPendingComputed(pendingFiles, pendingPhotos, pendingVideos)
    }

    override fun onBackupProgress(progress: BackupProgressInfo) {
        if (isStaleRound()) {
            // Stale progress is only logged at debug level with 8-character id prefixes; it is
            // neither stored nor forwarded.
            TransferLog.d(
                "MediaBackupManager",
                "丢弃迟到进度: round=${thisBackupId.element.take(8)} " +
                        "current=${sCurrentBackupId.take(8)} " +
                        "done=${progress.processedFiles}/${progress.totalFiles}",
            )
            return
        }
        // Stored before the bucket check so onBackupComplete sees every accepted update, reported
        // or not.
        sLastProgress = progress
        // The percent is truncated and divided by ten, e.g. 37.9 becomes 37 and bucket 3, while
        // 100 gives bucket 10.
        val bucket = progress.progressPercent.toInt() / 10
        // An event fires only when the bucket changes, so many updates inside one ten-percent step
        // produce a single report.
        if (bucket != sLastProgressReportBucket) {
            sLastProgressReportBucket = bucket
            TransferReport.report(
                "tf_backup_progress",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "percent" to progress.progressPercent.toInt(),
                        "done" to progress.processedFiles,
                        "total" to progress.totalFiles,
                        "trigger" to manager.triggerDimension(),
                    ),
                ),
            )
        }
        // The card gets processed, total and percent as Ints; without a connected device id it is
        // left unchanged, but the outer listener is still called.
        manager.connectedDeviceIdForBackup()
            ?.let { deviceId ->
                BackupStateCenter.onProgress(
                    deviceId,
                    progress.processedFiles.toInt(),
                    progress.totalFiles.toInt(),
                    progress.progressPercent.toInt(),
                )
            }
        outerListener.onBackupProgress(progress)
    }

    /**
     * These three callbacks pass straight through with no stale-round check and no shared state.
     */
    override fun onLog(message: String) = outerListener.onLog(message)

    override fun onScanProgress(validatedCount: Int) =
        outerListener.onScanProgress(validatedCount)

    override fun onMigrationDeleteRequest(uris: List<Uri>, photoCount: Int, videoCount: Int) =
        outerListener.onMigrationDeleteRequest(uris, photoCount, videoCount)

    /**
     * Runs without a stale-round check; local reporting, card state, history and notification all
     * happen before the outer listener is told.
     */
    override fun onBackupComplete(success: Boolean, message: String) {
        TransferLog.i(
            "MediaBackupManager",
            "[埋点诊断] MediaBackupManager.inner.onBackupComplete: success=$success message=$message",
        )
        // Read once so the result, card counts and notification all use the same snapshot.
        val latestProgress = sLastProgress
        // An existing sLastCompletionResult is reused as is; otherwise one is built from the
        // round's shared state, with failedFiles 1 on failure and 0 on success, and duration as
        // now minus start, e.g. 61000 minus 1000 gives 60000.
        val completion = sLastCompletionResult ?: BackupCompletionResult(
            success = success,
            message = message,
            finalProgress = latestProgress,
            processedFiles = latestProgress?.processedFiles ?: 0L,
            failedFiles = if (success) 0L else 1L,
            newFilesKnown = true,
            scannedTotalFiles = sCurrentScanTotalFiles,
            scannedPhotos = sCurrentPhotos.size,
            scannedVideos = sCurrentVideos.size,
            requestMode = "https",
            isFirstBackup = sCurrentIsFirstBackup,
            duration = System.currentTimeMillis() - sCurrentBackupStartTime,
            triggerDimension = manager.triggerDimension(),
        )
        // Stored back so the built result stays available as the last completion.
        sLastCompletionResult = completion
        // 本轮完成后清除 partial 计数，避免与下一轮混淆
        sHttpsPartialFiles = 0L
        sHttpsPartialBytes = 0L
        val deviceId = manager.connectedDeviceIdForBackup()
        // The round's PC device id wins when non-empty, e.g. "" with connected "d1" gives "d1";
        // null falls through to no card update.
        val effectiveDeviceId = sCurrentPcDeviceId.takeIf { id -> id.isNotEmpty() } ?: deviceId
        // A null or empty id skips every card update below.
        effectiveDeviceId?.takeIf { id -> id.isNotEmpty() }?.let { id ->
            if (success) {
                // 成功完成：更新卡片状态并刷新缓存数量
                val count = try {
                    // A failed fetch is logged and yields null, so the success card is still set,
                    // with no backed-up count.
                    BackupPendingCounter.fetchManifestCount(manager.context, id)
                } catch (e: Exception) {
                    TransferLog.w("MediaBackupManager", "fetchManifestCount on success failed: ${e.message}")
                    null
                }
                BackupStateCenter.onComplete(id, true, message, backedUpCount = count)
            } else {
                // Failure path: the card becomes interrupted when some files succeeded, failed
                // otherwise.
                val successFiles = manager.resolveSuccessFileCount(completion)
                // Falls back to the snapshot's processedFiles, then 0, when no successful files
                // are resolved.
                val successCount =
                    if (successFiles > 0L) successFiles.toInt() else (latestProgress?.processedFiles?.toInt() ?: 0)
                // A snapshot total is used whenever a snapshot exists, even 0; otherwise
                // batchTotalFiles if positive, else scanned total raised to successCount, e.g.
                // scanned 5 with successCount 8 gives 8.
                val totalCount = (latestProgress?.totalFiles?.toInt())
                    ?: (completion.batchTotalFiles.toInt().takeIf { it > 0 })
                    ?: completion.scannedTotalFiles.toInt().coerceAtLeast(successCount)
                if (successFiles > 0L) {
                    TransferLog.i(
                        "MediaBackupManager",
                        "卡片态=中断 deviceId=${id.take(8)} successFiles=$successFiles msg=${message.take(40)}",
                    )
                    BackupStateCenter.onInterrupted(id, successCount, totalCount, message)
                } else {
                    TransferLog.i(
                        "MediaBackupManager",
                        "卡片态=失败 deviceId=${id.take(8)} successFiles=0 msg=${message.take(40)}",
                    )
                    BackupStateCenter.onComplete(id, false, message, false, successCount, totalCount)
                }
            }
        }
        // 仅“从后台用户主动结束”才走结束链路；其它 PAUSED 都按中断处理。
        val isUserEnded = message == "PAUSED" && MediaBackupManager.consumeEndTransferRequested()
        // consumeEndTransferRequested runs only for PAUSED because of the short-circuit, so other
        // messages clear the flag here; a PAUSED without a pending request records no history.
        if (message != "PAUSED") {
            MediaBackupManager.clearEndTransferRequested()
            // History is written only while a current backup id is set.
            if (sCurrentBackupId.isNotEmpty())
                manager.recordBackupHistory(sCurrentPcDeviceId, completion)
        } else if (isUserEnded) {
            if (sCurrentBackupId.isNotEmpty())
                manager.recordUserEndTransferHistory(completion)
        }
        // Completion events are reported on every path, flagged with whether the user ended the
        // transfer.
        MediaBackupManager.reportBackupCompletionEvents(completion, isUserEnded)
        // effectiveDeviceId may be null here; the snapshot and counts come from the completion
        // result and the progress read above.
        BackupCompleteNotifier.notify(
            context = manager.context,
            deviceId = effectiveDeviceId,
            success = success,
            message = message,
            finalProgress = latestProgress,
            deviceName = manager.resolveBackupDeviceName(effectiveDeviceId),
            deviceIp = manager.resolveBackupDeviceIp(effectiveDeviceId),
            mode = "backup",
            hasNewCompleteSnapshot = completion.hasNewCompleteSnapshot,
            completeSnapshotFiles = completion.completeSnapshotFiles,
            completeSnapshotBytes = completion.completeSnapshotBytes,
            successFiles = completion.successFiles,
            failedFiles = completion.failedFiles,
            nothingToTransfer = completion.nothingToTransfer,
        )
        // Forwarded before the foreground service work, so a failure there cannot stop the outer
        // listener from being told.
        outerListener.onBackupComplete(success, message)
        // 备份结束：仍连接信令服务器则刷新前台服务通知，否则停止前台服务
        try {
            // Any Throwable in this block is only logged, so onBackupComplete does not throw from
            // the service refresh.
            val rt = RemoteTransferImpl.me
            if (rt != null && rt.isServerConnected()) {
                val activity = NotificationLandingConfig.idleLandingActivity
                // Without an injected landing activity the service is neither restarted nor
                // stopped, only a warning is logged.
                if (activity != null) {
                    TransferForegroundService.start(
                        manager.context,
                        "文件传输服务",
                        "已连接到信令服务器",
                        activity
                    )
                } else TransferLog.w(
                    "MediaBackupManager",
                    "备份结束：idleLandingActivity 未注入，跳过前台服务通知刷新"
                )
            } else {
                TransferForegroundService.stop(manager.context)
            }
        } catch (e: Throwable) {
            TransferLog.w("MediaBackupManager", "备份结束恢复前台服务失败: ${e.message}")
        }
    }
}
