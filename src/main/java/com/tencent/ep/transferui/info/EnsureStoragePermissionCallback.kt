/*
 * Receives a storage permission result and passes it, together with the pending action, to the UI
 * thread.
 */
package com.tencent.ep.transferui.info

internal class EnsureStoragePermissionCallback(val activity: DeviceInfoActivity, val action: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        activity.runOnUiThread(EnsureStoragePermissionRunnable(this, granted))
    }
}
