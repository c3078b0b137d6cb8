/*
 * Reloads the view's device list once the server connection is up.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerServerConnected(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        listener.view.loadDevices()
    }
}
