/*
 * Marks the backup as manually triggered, then runs the media backup with this activity's listener
 * and device id. Any failure other than cancellation is logged, shown as a long toast and ends the
 * page.
 */
package com.tencent.ep.transferui.info

import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.BackupHistoryStore
import com.tencent.ep.transferui.media.MediaBackupManager

/** 以手动触发方式启动传输，出现异常时提示并关闭页面 */
internal suspend fun BackupProgressActivity.launchBackupSuspend(mediaBackupManager: MediaBackupManager) {
    try {
        MediaBackupManager.setBackupTrigger(BackupHistoryStore.BackupTrigger.MANUAL)
        mediaBackupManager.startMediaBackup(buildListener(), deviceId ?: "")
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops normally instead of being reported as a
        // transfer error that would toast and close the page.
        throw e
    } catch (e: Exception) {
        TransferLog.e("BackupProgressActivity", "备份/迁移异常: ${e.message}", e)
        // The toast and finish() are posted to the main thread, so the error path does not depend
        // on the coroutine's dispatcher.
        runOnUiThread {
            Toast.makeText(this, "传输异常: ${e.message}", Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
