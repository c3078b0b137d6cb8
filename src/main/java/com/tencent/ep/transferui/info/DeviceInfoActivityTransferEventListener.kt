/*
 * Forwards remote transfer events to DeviceInfoActivity, ignoring device-specific events for any
 * device other than the activity's deviceId. Events that may change the card switch to the UI
 * thread and call refreshCardFromDevice, and snapshot-related events reload snapshots first.
 * Events showing the device is no longer bound call finishOnDeviceUnbound with a reason tag
 * instead of refreshing.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferEventListener

internal class DeviceInfoActivityTransferEventListener(
    private val activity: DeviceInfoActivity
) : RemoteTransferEventListener() {
    override fun onSnapshotsChanged() {
        TransferLog.d("DeviceInfoActivity", "收到快照变更通知，刷新 UI")
        // loadSnapshots and refreshCardFromDevice run in one UI-thread task, so they always happen
        // back to back in this order.
        activity.runOnUiThread {
            activity.loadSnapshots()
            activity.refreshCardFromDevice()
        }
    }

    /**
     * There is no deviceId check here, so a disconnect of any device reloads snapshots and
     * refreshes the card.
     */
    override fun onDeviceDisconnected(deviceId: String) {
        TransferLog.d("DeviceInfoActivity", "设备断开，刷新快照与卡片状态: $deviceId")
        activity.runOnUiThread {
            activity.loadSnapshots()
            activity.refreshCardFromDevice()
        }
    }

    /**
     * Signaling and network status events carry no device id, so these three handlers always
     * refresh the card.
     */
    override fun onServerConnected() {
        TransferLog.d("DeviceInfoActivity", "信令已连接，刷新卡片状态")
        activity.runOnUiThread { activity.refreshCardFromDevice() }
    }

    override fun onServerDisconnected() {
        TransferLog.d("DeviceInfoActivity", "信令断开，刷新卡片状态")
        activity.runOnUiThread { activity.refreshCardFromDevice() }
    }

    override fun onWaitingForNetwork() {
        TransferLog.d("DeviceInfoActivity", "网络不可用，刷新卡片状态")
        activity.runOnUiThread { activity.refreshCardFromDevice() }
    }

    override fun onDeviceOnline(device: DeviceInfo) {
        if (device.deviceId == activity.deviceId) {
            TransferLog.d("DeviceInfoActivity", "设备上线，刷新卡片状态: ${device.deviceId}")
            activity.runOnUiThread { activity.refreshCardFromDevice() }
        }
    }

    override fun onDeviceOffline(deviceId: String, leftReason: String) {
        // A null deviceId leaves nothing to match, so the event is dropped; the same guard opens
        // each handler below.
        val currentDeviceId = activity.deviceId ?: return
        if (deviceId == currentDeviceId) {
            TransferLog.d("DeviceInfoActivity", "设备离线，刷新卡片状态: $deviceId, reason=$leftReason")
            // Only the exact reason "unbind" closes the page; any other reason just refreshes the
            // card.
            if (leftReason == "unbind") {
                activity.finishOnDeviceUnbound("peer_left_unbind")
            } else {
                activity.runOnUiThread { activity.refreshCardFromDevice() }
            }
        }
    }

    override fun onUnbindSuccess(pcPeerID: String) {
        val currentDeviceId = activity.deviceId ?: return
        if (pcPeerID == currentDeviceId) {
            TransferLog.d("DeviceInfoActivity", "解绑成功回调: $pcPeerID")
            activity.finishOnDeviceUnbound("unbind_success")
        }
    }

    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        val currentDeviceId = activity.deviceId ?: return
        // The page closes when no binding has this device's pcPeerID, so an empty bindings list
        // closes it too.
        if (bindings.none { it.pcPeerID == currentDeviceId }) {
            TransferLog.d("DeviceInfoActivity", "绑定列表已不含本设备($currentDeviceId)，关闭详情页")
            activity.finishOnDeviceUnbound("bindings_updated")
        }
    }

    override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
        val currentDeviceId = activity.deviceId ?: return
        // reachableIp is only logged; the refresh takes nothing from the event.
        if (deviceId == currentDeviceId) {
            TransferLog.d("DeviceInfoActivity", "设备可达性变化，刷新卡片状态: $deviceId -> $reachableIp")
            activity.runOnUiThread { activity.refreshCardFromDevice() }
        }
    }

    override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {
        val currentDeviceId = activity.deviceId ?: return
        // The card refreshes on both success and failure; isSuccess only appears in the log.
        if (deviceId == currentDeviceId) {
            TransferLog.d("DeviceInfoActivity", "设备连接结果，刷新卡片状态: $deviceId, success=$isSuccess")
            activity.runOnUiThread { activity.refreshCardFromDevice() }
        }
    }
}
