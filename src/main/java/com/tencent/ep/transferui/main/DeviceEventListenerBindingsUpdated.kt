/*
 * Reloads the view's device list when device bindings change.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerBindingsUpdated(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        listener.view.loadDevices()
    }
}
