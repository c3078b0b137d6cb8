/*
 * Reloads the view's device list while waiting for the network.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerWaitingForNetwork(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        listener.view.loadDevices()
    }
}
