/*
 * Refreshes the activity's card on the UI thread, but only when the changed id equals the device
 * the activity shows.
 */
package com.tencent.ep.transferui.info

internal class DeviceInfoActivityRestoreStateListener(
    private val activity: DeviceInfoActivity
) : (String) -> Unit {
    override fun invoke(changedDeviceId: String) {
        if (changedDeviceId == activity.deviceId) {
            activity.runOnUiThread { activity.refreshCardFromDevice() }
        }
    }
}
