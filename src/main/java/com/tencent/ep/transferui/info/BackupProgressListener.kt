/*
 * Receives backup callbacks and writes them into the activity's shared progress fields, posting
 * view changes to the UI thread. A start resets the cached counters and samples, and the pending
 * count can replace the total. Progress goes to updateUi, and completion either switches to the
 * paused state or navigates to a result page.
 */
package com.tencent.ep.transferui.info

import android.net.Uri
import android.widget.Toast

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.BackupListener
import com.tencent.ep.transferui.media.BackupProgressInfo
import com.tencent.ep.transferui.media.MediaBackupManager

/**
 * BackupListener impl, forwards backup callbacks to UI.
 *
 * 所属层：UI层（com.tencent.ep.transferui.info），直接引用 MediaBackupManager
 */
internal class BackupProgressListener(
    private val activity: BackupProgressActivity
) : BackupListener {

    override fun onBackupStart(totalPhotos: Int, totalVideos: Int) {
        TransferLog.d("BackupProgressActivity", "传输开始: 照片=$totalPhotos, 视频=$totalVideos")
        // Clears the thumbnail, current-file, speed and ETA state that updateUi keeps, so values
        // from an earlier run do not carry into this one.
        activity.lastThumbnailName = null
        activity.lastStableCurrentFile = null
        activity.pendingCurrentFile = null
        activity.pendingCurrentFileAtMs = 0L
        activity.lastProgressFilesForSwitch = 0L
        activity.lastProcessedFiles = 0L
        activity.lastProcessedBytes = 0L
        // The total starts as photos plus videos. For example, 120 photos and 30 videos give 150.
        // onPendingComputed may replace this with the incremental pending count.
        activity.lastTotalFiles = (totalPhotos + totalVideos).toLong()
        activity.lastSpeedSampleBytes = -1L
        activity.lastSpeedSampleTimeMs = 0L
        activity.displayedSpeedBps = 0.0
        activity.etaSampleBytes = -1L
        activity.etaSampleTimeMs = 0L
        activity.etaSpeedBps = 0.0
        activity.displayedEtaSec = -1L
        activity.runOnUiThread {
            activity.applyBtnState(BackupProgressActivity.BtnState.RUNNING)
        }
    }

    override fun onScanProgress(validatedCount: Int) {
        activity.runOnUiThread {
            // The checks run inside the posted block because the activity can finish between
            // posting and running. The hint appears only while the scan is still preparing.
            if (!activity.isFinishing && !activity.isDestroyed && activity.preparingScan) {
                activity.showPreparingHint()
            }
        }
    }

    override fun onPendingComputed(pendingFiles: Int, pendingPhotos: Int, pendingVideos: Int) {
        TransferLog.i(
            "BackupProgressActivity",
            "增量待传数: $pendingFiles (照片=$pendingPhotos 视频=$pendingVideos)"
        )
        // A pending count of zero keeps the earlier total, so the total is not overwritten with 0
        // when nothing new is found.
        if (pendingFiles > 0) {
            activity.lastTotalFiles = pendingFiles.toLong()
        }
        activity.runOnUiThread {
            if (!activity.isFinishing && !activity.isDestroyed) {
                if (pendingFiles > 0) {
                    activity.tvTotal.text =
                        activity.getString(R.string.transferui_progress_count_total_format, pendingFiles)
                }
                if (activity.preparingScan) {
                    activity.showPreparingHint(pendingFiles)
                }
            }
        }
    }

    /**
     * Progress is handed straight to updateUi on the callback's thread. ProgressRefreshTask feeds
     * the same method from the manager's snapshot.
     */
    override fun onBackupProgress(progress: BackupProgressInfo) {
        activity.updateUi(progress)
    }

    override fun onBackupComplete(success: Boolean, message: String) {
        TransferLog.i(
            "BackupProgressActivity",
            "[埋点诊断] onBackupComplete: success=$success, message=$message, isPageForeground=${activity.isPageForeground}, isFinishing=${activity.isFinishing}, isDestroyed=${activity.isDestroyed}"
        )
        activity.runOnUiThread {
            // A failure whose message is exactly "PAUSED" counts as a pause, not an error. If
            // ending was already confirmed, the page goes to the end-transfer result. Otherwise it
            // stays open with paused buttons.
            if (!success && message == "PAUSED") {
                if (activity.endTransferConfirmed) {
                    activity.navigateToEndTransferResult()
                } else {
                    Toast.makeText(activity, "已暂停传输", Toast.LENGTH_SHORT).show()
                    activity.applyBtnState(BackupProgressActivity.BtnState.PAUSED)
                }
                return@runOnUiThread
            }
            // The final progress comes from the manager's static last result. When that result is
            // null, the navigation gets a null finalProgress.
            val completionResult = MediaBackupManager.lastCompletionResult
            activity.navigateToCompletionResult(
                success = success,
                message = message,
                finalProgress = completionResult?.finalProgress,
                source = "listener"
            )
        }
    }

    /**
     * The URIs and counts are not used here. The user only gets a toast pointing to device
     * details.
     */
    override fun onMigrationDeleteRequest(uris: List<Uri>, photoCount: Int, videoCount: Int) {
        activity.runOnUiThread {
            Toast.makeText(activity, "迁移完成，可在设备详情清理本地副本", Toast.LENGTH_LONG).show()
        }
    }

    override fun onLog(message: String) {
        TransferLog.d("BackupProgressActivity", "传输日志: $message")
    }
}
