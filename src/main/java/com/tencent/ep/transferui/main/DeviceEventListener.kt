/*
 * Passes remote-transfer events on to a DataBackupView. Most callbacks log and then post
 * view.loadDevices() to the UI thread, so the device list is rebuilt from current state. An unbind
 * first clears that device's local data on the callback thread, before the refresh is posted. The
 * bindingListSynced flag is set on binding updates and cleared on server disconnect. Connection
 * callbacks also call dedicated UI handlers, each in a fixed order relative to the refresh.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.BackupHistoryStore
import com.tencent.ep.transferui.media.RestoreHistoryStore

class DeviceEventListener(
    private val view: DataBackupView,
) : RemoteTransferEventListener() {

    override fun onDeviceListUpdated(devices: List<DeviceInfo>) {
        TransferLog.d("DataBackupView", "onDeviceListUpdated: ${devices.size} 个设备")
        view.postOnUiThread { view.loadDevices() }
    }

    override fun onDeviceOnline(device: DeviceInfo) {
        TransferLog.d("DataBackupView", "onDeviceOnline: ${device.deviceName}")
        view.postOnUiThread { view.loadDevices() }
    }

    override fun onDeviceOffline(deviceId: String, leftReason: String) {
        TransferLog.d("DataBackupView", "onDeviceOffline: $deviceId, leftReason=$leftReason")

        // 解绑通知：清理设备缓存和备份历史
        if (leftReason == "unbind") {
            TransferLog.d("DataBackupView", "设备被解绑，从本地缓存移除: $deviceId")
            view.deviceCache.remove(deviceId)
            // When mediaBackupManager is null, clearing the media signature is skipped and the
            // history stores are still cleared.
            view.mediaBackupManager?.clearMediaSignature(deviceId)
            BackupHistoryStore.getInstance(view.resContext).clear(deviceId)
            RestoreHistoryStore.getInstance(view.resContext).clear(deviceId)
            view.deviceAdapter.clearBackupState(deviceId)
        }

        view.postOnUiThread { view.loadDevices() }
    }

    override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
        TransferLog.d("DataBackupView", "onDeviceReachabilityChanged: $deviceId -> $reachableIp")
        view.postOnUiThread { view.loadDevices() }
    }

    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        TransferLog.d("DataBackupView", "onBindingsUpdated: ${bindings.size} 个绑定")
        // The flag is set on the callback thread before the refresh is posted.
        view.bindingListSynced = true
        view.postOnUiThread { view.loadDevices() }
    }

    override fun onUnbindSuccess(pcPeerID: String) {
        TransferLog.d("DataBackupView", "onUnbindSuccess: $pcPeerID, 立即清理缓存")
        // Only the cache entry is removed here; the backup and restore history and the adapter
        // state are left as they are.
        view.deviceCache.remove(pcPeerID)
        view.postOnUiThread { view.loadDevices() }
    }

    /**
     * 快照仓库就绪或发生变更：刷新设备列表，并补一次自动备份检查。
     */
    override fun onSnapshotsChanged() {
        TransferLog.d("DataBackupView", "onSnapshotsChanged: 仓库就绪/快照变更，刷新设备列表 + 补一次备份检查")
        view.postOnUiThread { view.loadDevices() }
        // The scan is called directly, not posted, so it runs on the callback thread. The
        // "snapshots_changed" string is passed as its reason tag.
        view.scanAutoBackupCandidates("snapshots_changed")
    }

    override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {
        TransferLog.w(
            "DataBackupView",
            "📱 [DataBackupView] onDeviceConnected: deviceId=${deviceId.take(8)}..., isSuccess=$isSuccess, serverConnected=${RemoteTransferImpl.me?.isServerConnected()}, repoReady=${RemoteTransferImpl.me?.isRepoReady()}"
        )
        view.postOnUiThread {
            view.loadDevices()
            // A failed connection still refreshes the list but skips the connected-device UI.
            if (isSuccess) {
                view.onDeviceConnectedUI(deviceId)
            }
        }
    }

    override fun onDeviceDisconnected(deviceId: String) {
        TransferLog.w(
            "DataBackupView",
            "📱 [DataBackupView] onDeviceDisconnected: deviceId=${deviceId.take(8)}..., httpReady=${RemoteTransferImpl.me?.isHttpBackupReady(deviceId)}"
        )
        view.postOnUiThread {
            // The disconnect UI runs before the refresh, which is the reverse of the order on
            // connect.
            view.onDeviceDisconnectedUI(deviceId)
            view.loadDevices()
        }
    }

    override fun onServerDisconnected() {
        TransferLog.w("DataBackupView", "📱 [DataBackupView] onServerDisconnected: 服务器断开连接, repoReady=${RemoteTransferImpl.me?.isRepoReady()}")
        // No device refresh is posted here; only the disconnected UI runs.
        view.bindingListSynced = false
        view.postOnUiThread { view.onServerDisconnectedUI() }
    }

    override fun onWaitingForNetwork() {
        TransferLog.d("DataBackupView", "onWaitingForNetwork: 网络不可用，刷新设备状态")
        view.postOnUiThread {
            view.loadDevices()
        }
    }

    override fun onServerConnected() {
        TransferLog.w("DataBackupView", "📱 [DataBackupView] onServerConnected: 信令服务器已连接，刷新设备状态")
        view.postOnUiThread {
            // loadDevices is not called directly here, unlike the other connection callbacks.
            view.onServerConnectedUI()
        }
    }

    override fun onAppForeground() {
        TransferLog.d("DataBackupView", "🌅 [app-foreground] 收到回调，smartBackupStarted=${view.smartBackupStarted}")
        view.postOnUiThread { view.onAppForegroundUI() }
    }

}
