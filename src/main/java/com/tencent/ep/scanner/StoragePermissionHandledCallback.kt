/*
 * Passes the host's storage permission outcome back to the activity by calling
 * replyStoragePermissionResult with the granted flag on the UI thread.
 */
package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog

/**
 * 存储权限执行结果回调。
 */
internal class StoragePermissionHandledCallback(private val activity: ScannerActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        TransferLog.i("ScannerActivity", "[bus] host handled storage permission, granted=$result")
        activity.runOnUiThread {
            activity.replyStoragePermissionResult(result)
        }
    }
}
