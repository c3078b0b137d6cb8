/*
 * Filters backup-state change events down to this activity's device and sends the matching ones to
 * the UI thread for a card refresh.
 */
package com.tencent.ep.transferui.info

internal class BackupStateListenerAction(val activity: DeviceInfoActivity) : (String) -> Unit {
    override fun invoke(changedId: String) {
        if (changedId == activity.deviceId) {
            activity.runOnUiThread(BackupStateListenerRunnable(this))
        }
    }
}
