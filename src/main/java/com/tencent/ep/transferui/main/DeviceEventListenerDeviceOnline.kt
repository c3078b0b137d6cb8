/*
 * Reloads the view's device list when a device comes online.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerDeviceOnline(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        listener.view.loadDevices()
    }
}
