/*
 * Reloads the view's device list after a device is unbound.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerUnbindSuccess(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        listener.view.loadDevices()
    }
}
