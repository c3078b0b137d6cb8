/*
 * Runs once polling has ended to settle the page. A resumable pause takes priority over any stored
 * result, and a missing result leaves the page unchanged. Otherwise the final counts are copied
 * into the activity before navigating with source "poll".
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.MediaBackupManager

/** 轮询结束后兜底跳转 */
internal class ProgressCompletionTask(
    private val activity: BackupProgressActivity,
    private val completionResult: MediaBackupManager.Companion.BackupCompletionResult?
) : Runnable {
    override fun run() {
        // The pause is checked first so a paused transfer never navigates to a completion page. It
        // uses the same end-confirmed or paused split as the listener's PAUSED branch.
        if (MediaBackupManager.isPausedAndResumable) {
            if (activity.endTransferConfirmed) {
                activity.navigateToEndTransferResult()
            } else {
                activity.applyBtnState(BackupProgressActivity.BtnState.PAUSED)
            }
            return
        }
        if (completionResult == null) {
            TransferLog.w("BackupProgressActivity", "attach 轮询结束但未读取到备份完成结果，保持当前页面")
            return
        }
        val finalProgress = completionResult.finalProgress
        if (finalProgress != null) {
            // Zero totals keep the activity's earlier totals. The processed counts below are
            // always overwritten, even with zero.
            if (finalProgress.totalFiles > 0) {
                activity.lastTotalFiles = finalProgress.totalFiles
            }
            if (finalProgress.totalBytes > 0) {
                activity.lastTotalBytes = finalProgress.totalBytes
            }
            activity.lastProcessedFiles = finalProgress.processedFiles
            activity.lastProcessedBytes = finalProgress.processedBytes
        }
        activity.navigateToCompletionResult(
            success = completionResult.success,
            message = completionResult.message,
            finalProgress = completionResult.finalProgress,
            source = "poll"
        )
    }
}
