/*
 * Pushes the manager's latest progress snapshot into the UI. When there is no snapshot yet, it
 * only calls refreshTotalFromGlobal.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transferui.media.MediaBackupManager

/** 进度刷新 Runnable */
internal class ProgressRefreshTask(
    private val activity: BackupProgressActivity
) : Runnable {
    override fun run() {
        val latest = MediaBackupManager.currentProgress
        if (latest != null) {
            activity.updateUi(latest)
        } else {
            activity.refreshTotalFromGlobal()
        }
    }
}
