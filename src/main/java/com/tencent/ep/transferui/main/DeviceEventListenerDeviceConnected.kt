/*
 * Handles a device connection result. On success it reloads devices and reports the connected
 * device to the view, and at most once per process it offers a background-permission guide. On
 * failure it only reloads the list.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog

class DeviceEventListenerDeviceConnected(
    private val listener: DataBackupViewDeviceEventListener,
    private val isSuccess: Boolean,
    private val deviceId: String
) : () -> Unit {
    override fun invoke() {
        if (isSuccess) {
            listener.view.loadDevices()
            listener.view.onDeviceConnectedSuccess(deviceId)
            // 设备连通后触发后台权限引导检查，每个进程只触发一次
            if (!DataBackupView.keepAliveGuideTriedThisProcess) {
                // The flag is set before the guide is shown, so later connections in this process
                // skip it, even connections to other devices.
                DataBackupView.keepAliveGuideTriedThisProcess = true
                TransferLog.d("DataBackupView", "🛡️ [keep-alive] onDeviceConnected 触发保活引导检查（trigger=device_connected）")
                listener.view.tryShowBackgroundPermissionGuide("device_connected")
            } else {
                TransferLog.d("DataBackupView", "🛡️ [keep-alive] 本进程已尝试过保活引导，跳过")
            }
        } else {
            // 连接失败时只刷新列表
            TransferLog.w("DataBackupView", "📱 [DataBackupView] onDeviceConnected failed (WebRTC), refresh list only")
            listener.view.loadDevices()
        }
    }
}
