/*
 * Reloads the view's device list when device snapshots change.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerSnapshotsChanged(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        listener.view.loadDevices()
    }
}
