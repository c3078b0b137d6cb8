package com.tencent.ep.transferui

import android.net.Uri

import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo

import org.json.JSONException

/**
 * SDK 事件监听器。
 *
 * 所有方法均为可覆盖的非抽象方法，接入方只需覆写关心的事件，
 * 新增方法时不会破坏已有监听器。
 */
open class RemoteTransferEventListener {

    // region 信令连接
    @Throws(JSONException::class)
    open fun onServerConnected() {}
    open fun onServerDisconnected() {}
    open fun onWaitingForNetwork() {}
    open fun onReconnectFailed() {}
    // endregion

    // region 设备绑定
    open fun onDeviceListUpdated(devices: List<DeviceInfo>) {}
    open fun onBindingConfirmed(binding: BindingInfo) {}
    open fun onBindingFailed(pcPeerID: String, message: String) {}
    open fun onUnbindSuccess(pcPeerID: String) {}
    open fun onUnbindFailed(pcPeerID: String, message: String) {}
    // endregion

    // region 设备连接管理
    open fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {}
    open fun onDeviceDisconnected(deviceId: String) {}
    // 默认同意连接请求
    open fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) { onResult(true) }
    open fun onDeviceOnline(device: DeviceInfo) {}
    open fun onDeviceOffline(deviceId: String, leftReason: String = "offline") {}
    // endregion

    // region 传输配置同步
    open fun onConfigUpdated(bindingId: String, config: BindingConfig) {}
    open fun onBindingsUpdated(bindings: List<BindingInfo>) {}
    // endregion

    // region 配置修改
    open fun onConfigModified(bindingId: String, config: BindingConfig) {}
    open fun onConfigModifyFailed(bindingId: String, message: String) {}
    // endregion

    // region 快照与恢复
    open fun onSnapshotsChanged() {}
    open fun onRestoreRequest(
        fromDeviceId: String,
        messageId: String,
        snapshotId: String,
        restoreType: String,
        categories: List<String>,
        pathList: List<String>
    ) {}
    // endregion

    // region 设备可达性
    open fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {}
    // endregion

    // region 文件删除反馈
    open fun onFileDeleteRequest(fromDeviceId: String, paths: List<String>, results: List<DeleteResult>) {}
    // 删除 MediaStore 文件需要用户授权时回调
    open fun onMediaDeletePermissionRequired(uris: List<Uri>) {}
    // endregion

    // region 应用生命周期
    open fun onAppForeground() {}
    // endregion

    // region 密钥
    /**
     * 收到对端下发的 AES key 时回调。
     *
     * @param key AES 密钥
     * @param value 附带的内容
     */
    open fun onAesKeyReceived(key: String, value: String) {}
    // endregion

    // region 错误
    open fun onError(error: String) {}
    // endregion
}
