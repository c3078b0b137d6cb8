package com.tencent.ep.transfer

import android.net.Uri
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import org.json.JSONObject

/**
 * Every member has a default body, so an implementation overrides only the events it cares about
 * and ignores the rest without error. Most defaults do nothing. The one with behavior is
 * onConnectionRequest: it calls onResult(true), so a listener that does not override it accepts
 * every incoming connection without asking the user. Override it to require confirmation, and call
 * onResult exactly once with the decision. Default argument values declared here belong to this
 * declaration: leftReason on onDeviceOffline, and the photo and video counts on onBackupProgress.
 * Overriding members inherit them and may not declare their own, so changing a default here
 * changes it for every caller. Progress values are documented in the range 0.0 to 1.0.
 */
interface TransferListener {
    /**
     * 设备发现回调
     */
    fun onDeviceListUpdated(devices: List<DeviceInfo>) {}

    /**
     * 收到业务消息回调
     */
    fun onMessageReceived(from: String, payload: JSONObject) {}

    /**
     * 收到连接请求，需要用户确认
     */
    fun onConnectionRequest(from: DeviceInfo, onResult: Function1<Boolean, Unit>) {
        // 默认自动接受
        onResult(true)
    }
    
    /**
     * Reports failures as free text only. Unlike DataFileSendCallback and FileReceiveDataCallback,
     * it passes no FileRequestError code and no transfer or device ID. An implementation therefore
     * cannot branch on an error kind or tie the message to a particular transfer. It can only log
     * or show the text.
     */
    fun onError(error: String) {}

    /**
     * 发送文件或目录完成
     * @param deviceId 目标设备ID
     * @param transferId 传输ID
     * @param success 是否成功
     */
    fun onFileSendComplete(deviceId: String, transferId: String, success: Boolean) {}

    /**
     * 发送文件或目录进度
     * @param deviceId 目标设备ID
     * @param transferId 传输ID
     * @param sentBytes 已发送大小（字节）
     * @param totalBytes 总大小（字节）
     * @param progress 进度 (0.0 - 1.0)
     */
    fun onFileSendProgress(deviceId: String, transferId: String, sentBytes: Long, totalBytes: Long, progress: Float) {}

    /**
     * 接收文件或目录开始
     */
    fun onFileReceiveStarted(
        fromDeviceId: String,
        transferId: String,
        fileId: String,
        size: Long
    ) {}

    /**
     * 接收文件或目录进度
     */
    fun onFileReceiveProgress(
        fromDeviceId: String,
        transferId: String,
        receivedBytes: Long,
        totalBytes: Long,
        progress: Float
    ) {}

    /**
     * 接收文件或目录完成
     */
    fun onFileReceiveComplete(
        fromDeviceId: String,
        transferId: String,
        fileId: String,
        success: Boolean
    ) {}

    /**
     * 收到文件列表消息
     *
     * @param fromDeviceId 发送方设备ID
     * @param batchId 批次ID
     * @param files 文件列表
     * @param instantTransfer 立即传送的 path 列表
     * @param needTransfer 需要传送的 path 列表
     */
    fun onFileListReceived(
        fromDeviceId: String,
        batchId: String,
        files: List<FileInfo>,
        instantTransfer: List<String>,
        needTransfer: List<String>
    ) {}

    /**
     * 收到元数据拉取请求消息
     */
    fun onFileMetaRequest(
        fromDeviceId: String,
        paths: List<String>,
        metadata: List<FileMeta>
    ) {}

    /**
     * 收到文件拉取完成消息
     */
    fun onFileFinishReceived(
        fromDeviceId: String,
        batchId: String,
        fileStates: List<FileStateInfo>,
        completedCount: Int,
        failedCount: Int,
        totalSize: Long
    ) {}

    /**
     * 设备上线通知
     * @param device 设备信息
     */
    fun onDeviceOnline(device: DeviceInfo) {}

    /**
     * 设备下线通知
     * @param deviceId 设备ID
     * @param leftReason 下线原因，默认为 offline
     */
    fun onDeviceOffline(deviceId: String, leftReason: String = "offline") {}

    /**
     * 设备可达性变更通知
     * @param deviceId 设备ID
     * @param reachableIp 新的可达 IP 地址
     */
    fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {}
    
    /**
     * 设备连接结果
     * @param deviceId 设备ID
     * @param isSuccess 是否连接成功
     */
    fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {}
    
    /**
     * 设备断开连接
     * @param deviceId 设备ID
     */
    fun onDeviceDisconnected(deviceId: String) {}

    /**
     * 服务器连接成功
     */
    fun onServerConnected() {}
    
    /**
     * 服务器连接断开
     */
    fun onServerDisconnected() {}
    
    /**
     * 正在等待网络
     */
    fun onWaitingForNetwork() {}
    
    /**
     * 重连失败
     */
    fun onReconnectFailed() {}
    
    /**
     * 接收返回的aes
     */
    fun receiveAesResult(key: String, value: String) {}


    /**
     * 收到 IP 列表更新
     */
    fun onIpUpdate(fromDeviceId: String, ips: List<String>) {}

    /**
     * 文件删除请求回调
     */
    fun onFileDeleteRequest(fromDeviceId: String, paths: List<String>, results: List<DeleteResult>) {}

    /**
     * 收到文件拉取请求消息（客户端被请求拉取文件）
     *
     * @param fromDeviceId 发送方设备ID
     * @param paths 需要拉取的 path 列表
     * @param files 文件信息列表
     */
    fun onFilePullRequest(
        fromDeviceId: String,
        paths: List<String>,
        files: List<FilePullInfo>
    ) {}

    /**
     * 请求授权删除媒体文件回调
     */
    fun onMediaDeletePermissionRequired(uris: List<Uri>) {}

    /**
     * 收到还原请求回调
     */
    fun onRestoreRequest(fromDeviceId: String, messageId: String, snapshotId: String, restoreType: String, categories: List<String>, pathList: List<String>) {}

    /**
     * 收到备份开始回调
     */
    fun onBackupStart(fromDeviceId: String, backupId: String, totalFiles: Int, totalSize: Long, backupType: String, backupPhotoCount: Int, backupVideoCount: Int, timestamp: Long) {}

    /**
     * 收到备份进度回调
     */
    fun onBackupProgress(fromDeviceId: String, backupId: String, completedFiles: Int, totalFiles: Int, completedSize: Long, totalSize: Long, progress: Float, currentFile: String, backupType: String, completedPhotoCount: Int = 0, completedVideoCount: Int = 0) {}

    /**
     * 收到备份完成回调
     */
    fun onBackupComplete(fromDeviceId: String, backupId: String, result: Int, errorMessage: String, successFiles: Int, failedFiles: Int, totalSize: Long, duration: Long, snapshotId: String, backupPhotoCount: Int, backupVideoCount: Int, timestamp: Long, backupType: String) {}

    /**
     * 绑定列表更新回调
     */
    fun onBindingsUpdated(bindings: List<BindingInfo>) {}

    /**
     * 配置更新回调
     */
    fun onConfigUpdated(bindingId: String, config: BindingConfig) {}

    /**
     * 解绑成功回调
     */
    fun onUnbindSuccess(pcPeerID: String) {}

    /**
     * 解绑失败回调
     */
    fun onUnbindFailed(pcPeerID: String, message: String) {}

    /**
     * 绑定失败回调
     */
    fun onBindingFailed(pcPeerID: String, message: String) {}

    /**
     * 添加绑定确认回调
     */
    fun onBindingConfirmed(binding: BindingInfo) {}

    /**
     * 配置修改成功回调
     */
    fun onConfigModified(bindingId: String, config: BindingConfig) {}

    /**
     * 配置修改失败回调
     */
    fun onConfigModifyFailed(bindingId: String, message: String) {}
}
