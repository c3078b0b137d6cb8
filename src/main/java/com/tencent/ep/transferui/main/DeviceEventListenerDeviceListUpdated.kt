/*
 * Reloads the view's device list whenever the device list update event fires.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerDeviceListUpdated(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        // 设备列表更新时刷新
        listener.view.loadDevices()
    }
}
