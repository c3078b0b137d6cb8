/*
 * Turns the outcome of a backup or transfer run into an Intent for BackupCompleteActivity, and can
 * also start that activity directly. start only forwards every argument to createIntent and
 * launches the result. createIntent asks buildParams to turn the raw success flag, message,
 * optional live progress and fallback counters into one ResultParams, then copies its fields into
 * extras alongside the device and mode values. The result page only ever sees these derived
 * numbers, never the raw inputs.
 */
package com.tencent.ep.transferui.info

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.tencent.ep.transferui.media.BackupProgressInfo

internal object BackupCompleteResultIntentFactory {
    /**
     * Uses the same defaults as createIntent, so a caller that passes only the first five
     * arguments gets zeroed fallbacks and mode "backup".
     */
    fun start(
        context: Context,
        deviceName: String?,
        success: Boolean,
        message: String,
        progress: BackupProgressInfo?,
        fallbackTotalFiles: Long = 0L,
        fallbackTotalBytes: Long = 0L,
        fallbackProcessedFiles: Long = 0L,
        fallbackProcessedBytes: Long = 0L,
        deviceId: String? = null,
        deviceIp: String? = null,
        mode: String = "backup",
        hasNewCompleteSnapshot: Boolean = false,
        completeSnapshotFiles: Long = 0L,
        completeSnapshotBytes: Long = 0L,
        successFiles: Long = 0L,
        failedFiles: Long = 0L,
        nothingToTransfer: Boolean = false
    ) {
        context.startActivity(createIntent(
            context, deviceName, success, message, progress,
            fallbackTotalFiles, fallbackTotalBytes, fallbackProcessedFiles, fallbackProcessedBytes,
            deviceId, deviceIp, mode, hasNewCompleteSnapshot, completeSnapshotFiles, completeSnapshotBytes,
            successFiles, failedFiles, nothingToTransfer
        ))
    }

    fun createIntent(
        context: Context,
        deviceName: String?,
        success: Boolean,
        message: String,
        progress: BackupProgressInfo?,
        fallbackTotalFiles: Long = 0L,
        fallbackTotalBytes: Long = 0L,
        fallbackProcessedFiles: Long = 0L,
        fallbackProcessedBytes: Long = 0L,
        deviceId: String? = null,
        deviceIp: String? = null,
        mode: String = "backup",
        hasNewCompleteSnapshot: Boolean = false,
        completeSnapshotFiles: Long = 0L,
        completeSnapshotBytes: Long = 0L,
        successFiles: Long = 0L,
        failedFiles: Long = 0L,
        nothingToTransfer: Boolean = false
    ): Intent {
        val resultParams = buildParams(
            success = success,
            message = message,
            progress = progress,
            fallbackTotalFiles = fallbackTotalFiles,
            fallbackTotalBytes = fallbackTotalBytes,
            fallbackProcessedFiles = fallbackProcessedFiles,
            fallbackProcessedBytes = fallbackProcessedBytes,
            hasNewCompleteSnapshot = hasNewCompleteSnapshot,
            completeSnapshotFiles = completeSnapshotFiles,
            completeSnapshotBytes = completeSnapshotBytes,
            successFiles = successFiles,
            failedFiles = failedFiles,
            nothingToTransfer = nothingToTransfer
        )
        // The extra keys are the contract with BackupCompleteActivity, so a key renamed here must
        // also be renamed where that activity reads it.
        return Intent(context, BackupCompleteActivity::class.java).apply {
            putExtra("device_name", deviceName)
            putExtra("total_files", resultParams.totalFiles)
            putExtra("total_bytes", resultParams.totalBytes)
            putExtra("no_need_backup", resultParams.noNeedBackup)
            putExtra("success", resultParams.success)
            putExtra("failed_count", resultParams.failedCount)
            putExtra("success_count", resultParams.successCount)
            putExtra("partial_success", resultParams.isPartialSuccess)
            putExtra("full_failed", resultParams.isFullFailed)
            putExtra("failure_message", resultParams.failureMessage)
            putExtra("device_id", deviceId)
            putExtra("device_ip", deviceIp)
            putExtra("mode", mode)
            // CLEAR_TOP with SINGLE_TOP reuses an existing BackupCompleteActivity in the task and
            // drops activities above it, rather than stacking a second result page.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as a service or the application context.
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    // 备份结果页所需的参数。
    private data class ResultParams(
        val success: Boolean,
        val totalFiles: Long,
        val totalBytes: Long,
        val failedCount: Int = 0,
        val successCount: Long = totalFiles,
        val isPartialSuccess: Boolean = false,
        val isFullFailed: Boolean = false,
        val failureMessage: String = "",
        val noNeedBackup: Boolean = false
    )

    /**
     * Has three outcomes: real success, nothing to back up (success with no data), and failure,
     * which is split into partial and full failure.
     */
    private fun buildParams(
        success: Boolean,
        message: String,
        progress: BackupProgressInfo?,
        fallbackTotalFiles: Long,
        fallbackTotalBytes: Long,
        fallbackProcessedFiles: Long,
        fallbackProcessedBytes: Long,
        hasNewCompleteSnapshot: Boolean,
        completeSnapshotFiles: Long,
        completeSnapshotBytes: Long,
        successFiles: Long = 0L,
        failedFiles: Long = 0L,
        nothingToTransfer: Boolean = false
    ): ResultParams {
        return if (success) {
            // A success whose message is "SKIPPED", or one flagged nothingToTransfer, is reported
            // as "no need to back up" with all counts at zero.
            if (message != "SKIPPED" && !nothingToTransfer) {
                // A progress total counts only when it is positive, so progress.totalFiles = 0
                // with fallbackTotalFiles = 12 gives 12.
                val plannedFiles = progress?.totalFiles?.takeIf { it > 0L } ?: fallbackTotalFiles
                val plannedBytes = progress?.totalBytes?.takeIf { it > 0L } ?: fallbackTotalBytes
                val safePlannedFiles = plannedFiles.coerceAtLeast(0L)
                val safePlannedBytes = plannedBytes.coerceAtLeast(0L)
                // If no explicit success count is passed, every planned file is counted as a
                // success.
                val successCount = successFiles.takeIf { it > 0L } ?: safePlannedFiles
                ResultParams(
                    success = true,
                    totalFiles = safePlannedFiles,
                    totalBytes = safePlannedBytes,
                    successCount = successCount
                )
            } else {
                ResultParams(
                    success = true,
                    totalFiles = 0L,
                    totalBytes = 0L,
                    successCount = 0L,
                    noNeedBackup = true
                )
            }
        } else {
            val targetTotalFiles = progress?.totalFiles?.takeIf { it > 0L } ?: fallbackTotalFiles
            val totalFiles = targetTotalFiles.coerceAtLeast(0L)
            // Unlike the totals, processed values from progress are used even when they are zero.
            // The fallbacks apply only when progress is null.
            val processedFiles = (progress?.processedFiles ?: fallbackProcessedFiles).coerceAtLeast(0L)
            val processedBytes = (progress?.processedBytes ?: fallbackProcessedBytes).coerceAtLeast(0L)
            // Explicit counts take priority over the snapshot. With successFiles = 0 and
            // failedFiles = 5, completeFiles is 0 even if a new snapshot exists, so the run counts
            // as a full failure.
            val completeFiles = if (successFiles > 0L || failedFiles > 0L) {
                successFiles
            } else if (hasNewCompleteSnapshot) {
                completeSnapshotFiles
            } else {
                0L
            }.coerceAtLeast(0L)
            val isPartialSuccess = completeFiles > 0L
            val isFullFailed = !isPartialSuccess
            // For example, totalFiles 10 with completeFiles 4 gives 6 failed. With no completed
            // files, totalFiles 10 and processedFiles 3 gives 7 failed.
            val failedCount = when {
                completeFiles > 0L -> (totalFiles - completeFiles).coerceAtLeast(0L)
                totalFiles > 0L -> (totalFiles - processedFiles).coerceAtLeast(0L)
                else -> 0L
            }
            val successCount = if (isPartialSuccess) {
                completeFiles
            } else {
                0L
            }
            // On partial success, the reported total is the completed files rather than the
            // planned total. On full failure, it stays the planned total.
            val resultFiles = when {
                isPartialSuccess -> completeFiles
                else -> totalFiles
            }
            // On full failure the page shows zero bytes. Otherwise snapshot bytes are preferred,
            // and processed bytes are used when the snapshot reports none.
            val resultBytes = when {
                !isPartialSuccess -> 0L
                completeSnapshotBytes > 0L -> completeSnapshotBytes
                else -> processedBytes
            }
            ResultParams(
                success = false,
                totalFiles = resultFiles,
                totalBytes = resultBytes,
                failedCount = failedCount.toIntCount(),
                successCount = successCount,
                isPartialSuccess = isPartialSuccess,
                isFullFailed = isFullFailed,
                failureMessage = message
            )
        }
    }

    /**
     * Clamps the value to 0 through Int.MAX_VALUE before narrowing, so a huge or negative Long
     * cannot wrap into a wrong Int.
     */
    private fun Long.toIntCount(): Int = coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
}
