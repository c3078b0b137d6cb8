/*
 * Reloads the view's device list when the server connection drops.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerServerDisconnected(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        listener.view.loadDevices()
    }
}
