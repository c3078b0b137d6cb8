/*
 * On the UI thread, runs the deferred action if storage permission was granted. If it was not, it
 * logs a warning and shows a denial toast, and the action is dropped rather than retried.
 */
package com.tencent.ep.transferui.info

import android.widget.Toast

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R

internal class EnsureStoragePermissionRunnable(private val callback: EnsureStoragePermissionCallback, private val granted: Boolean) : Runnable {
    override fun run() {
        if (granted) {
            this.callback.action.invoke()
        } else {
            TransferLog.w("DeviceInfoActivity", "ensureStoragePermissionThenRun: 权限未授予，取消本次操作")
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(
                this.callback.activity,
                this.callback.activity.getString(R.string.transferui_storage_permission_denied_hint),
                0
            ).show()
        }
    }
}
