/*
 * Loads backup history inside a coroutine and posts either the list or the error message to the UI
 * thread.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.log.TransferLog

internal suspend fun DeviceInfoActivity.loadSnapshotsTask() {
    try {
        val history = loadBackupHistory()
        runOnUiThread(LoadSnapshotsSuccessRunnable(this, history))
    } catch (e: Exception) {
        // An exception that has no message is shown as a generic "unknown error" text.
        val errMsg = e.message ?: "未知错误"
        TransferLog.e("DeviceInfoActivity", "加载备份历史失败: $errMsg", e)
        runOnUiThread(LoadSnapshotsFailureRunnable(this, errMsg))
    }
}
