/*
 * Reloads the view's device list whenever device reachability changes.
 */
package com.tencent.ep.transferui.main

class DeviceEventListenerReachabilityChanged(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        // 设备可达性变化时刷新列表
        listener.view.loadDevices()
    }
}
