/*
 * Reloads the view's device list when a device goes offline.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerDeviceOffline(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        listener.view.loadDevices()
    }
}
