/*
 * On a device disconnect, it first checks that device's HTTPS backup channel. If the channel is
 * still ready, backup state is kept and only the list reloads. Otherwise the device adapter is
 * told the channel is gone before the reload.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl

class DeviceEventListenerDeviceDisconnected(private val listener: DataBackupViewDeviceEventListener, private val deviceId: String) : () -> Unit {
    override fun invoke() {
        // HTTPS 备份通道仍可用时只刷新列表，保留备份状态
        val rt = RemoteTransferImpl.me
        // A null RemoteTransferImpl.me counts as no HTTPS channel, so the adapter path runs.
        if (rt != null && rt.isHttpBackupReady(deviceId)) {
            TransferLog.i("DataBackupView", "📱 [DataBackupView] WebRTC 断开但 HTTPS 仍可用，保留备份监听与备份态: ${deviceId.take(8)}")
            listener.view.loadDevices()
            return
        }
        // 通知适配器通道断开后刷新设备列表
        listener.view.deviceAdapter.onChannelDisconnected(deviceId)
        listener.view.loadDevices()
    }
}
