package com.tencent.ep.transfer

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.ReplyMessage
import com.tencent.ep.transfer.protocol.model.ErrorCode
import com.tencent.ep.transfer.transport.TransportManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Restore messages reuse the backup senders with backupType "restore". The scope uses a
 * SupervisorJob, so one failed launched send does not cancel the others.
 */
class TransferManager(
    private val context: Context,
    private val config: TransferConfig
) {

    // ============ 组件 ============

    /** 控制协议管理器 */
    private val protocolManager = ControlProtocolManager()

    /** 传输管理器 */
    internal val transportManager = TransportManager(context, config)

    /** 协程作用域 */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 上次备份进度发送时间 */
    private val lastBackupProgressTime = ConcurrentHashMap<String, Long>()

    // ============ 失败记录同步 ============

    fun sendBackupError(
        deviceId: String,
        backupId: String,
        errorMessage: String,
        successFiles: Int = 0,
        failedFiles: Int = 0,
        totalSize: Long = 0,
        duration: Long = 0,
        backupType: String = "full"
    ) {
        // A device that is not connected only gets a warning logged. The caller gets no result,
        // and the message is dropped rather than queued.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w("TransferManager", "sendBackupError: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createBackupErrorMessage(
            backupId, errorMessage, successFiles, failedFiles, totalSize, duration, backupType
        )
        TransferLog.e("TransferManager", "sendBackupError: deviceId=$deviceId, backupId=$backupId, errorMessage=$errorMessage, successFiles=$successFiles, failedFiles=$failedFiles, totalSize=$totalSize, duration=${duration}ms")
        // The progress timestamps are keyed by backup or restore id. Removing the entry on error
        // stops the map from keeping ids that have ended. Restore aliases pass restoreId here, so
        // both kinds share this map.
        lastBackupProgressTime.remove(backupId)

        // The send is launched and not awaited, and its result is ignored. The function returns
        // before the bytes go out.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }

    // ============ 恢复操作 ============

    /**
     * 发送还原开始（别名，复用 sendBackupStart）
     */
    fun sendRestoreStart(
        deviceId: String,
        restoreId: String,
        totalFiles: Int,
        totalSize: Long,
        backupPhotoCount: Int = 0,
        backupVideoCount: Int = 0
    ) = sendBackupStart(deviceId, restoreId, totalFiles, totalSize, "restore", backupPhotoCount, backupVideoCount)

    /**
     * 发送还原进度（别名，复用 sendBackupProgress）
     */
    fun sendRestoreProgress(
        deviceId: String,
        restoreId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String = "",
        force: Boolean = false,
        completedPhotoCount: Int = 0,
        completedVideoCount: Int = 0
    ) = sendBackupProgress(
        deviceId, restoreId, completedFiles, totalFiles, completedSize, totalSize, progress,
        currentFile, force, "restore", completedPhotoCount, completedVideoCount
    )

    /**
     * 发送还原完成（别名，复用 sendBackupComplete）
     */
    fun sendRestoreComplete(
        deviceId: String,
        restoreId: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String = "",
        backupPhotoCount: Int = 0,
        backupVideoCount: Int = 0
    ) = sendBackupComplete(
        deviceId, restoreId, successFiles, failedFiles, totalSize, duration, snapshotId,
        backupPhotoCount, backupVideoCount, "restore"
    )

    /**
     * 发送还原错误（别名，复用 sendBackupError）
     */
    fun sendRestoreError(
        deviceId: String,
        restoreId: String,
        errorMessage: String,
        successFiles: Int = 0,
        failedFiles: Int = 0,
        totalSize: Long = 0,
        duration: Long = 0
    ) = sendBackupError(
        deviceId, restoreId, errorMessage, successFiles, failedFiles, totalSize, duration, "restore"
    )

    /**
     * 发送还原请求并等待手机端回复
     *
     * 该方法发送还原请求并挂起等待手机端回复。
     *
     * @param deviceId 设备ID
     * @param snapshotId 快照ID
     * @param backupType 备份类型，默认 "full"
     * @param files 指定还原的文件列表
     * @param timeoutMs 超时时间（毫秒），默认30秒
     * @return 手机端确认还原时返回包含回复消息的成功结果，否则返回失败结果
     */
    suspend fun sendRestoreRequest(
        deviceId: String,
        snapshotId: String,
        backupType: String = "full",
        files: List<String> = emptyList(),
        timeoutMs: Long = 30000L
    ): TransferResult<ReplyMessage> {
        val message = protocolManager.createRestoreRequestMessage(
            snapshotId, backupType, files
        )

        // 注册待回复请求，以便接收手机端回复
        val pendingReply = protocolManager.registerPendingRequest(message.id)

        // The pending entry is registered before sending, so a reply that arrives before send
        // returns can still be matched. If the send fails, the entry is cancelled here and no wait
        // happens.
        val result = sendControlRequest(deviceId, message)

        if (result.isFailure) {
            protocolManager.cancelPendingRequest(message.id)
            return TransferResult.failure(result.exceptionOrNull() ?: Exception("发送还原请求失败"))
        }

        TransferLog.d("TransferManager", "sendRestoreRequest: 已发送还原请求, snapshotId=$snapshotId, 等待回复...")

        // TimeoutCancellationException must be caught before the general Exception. Both branches
        // cancel the pending entry so it is not left registered for this message id.
        return try {
            // The timeout covers only the wait for the reply, not the send. With the default of
            // 30000 ms, a missing reply returns a failure after about 30 s.
            val reply = withTimeout(timeoutMs) {
                pendingReply.await()
            }
            // A reply with success=false still counts as a received reply, so the pending entry is
            // not cancelled on this path. Without an error message it falls back to a generic
            // rejection text.
            if (reply.success) {
                TransferLog.d("TransferManager", "sendRestoreRequest: 手机端确认还原, result=${reply.result}")
                TransferResult.success(reply)
            } else {
                TransferLog.w("TransferManager", "sendRestoreRequest: 手机端拒绝还原, error=${reply.error}")
                TransferResult.failure(Exception(reply.error?.message ?: "还原请求被拒绝"))
            }
        } catch (e: TimeoutCancellationException) {
            protocolManager.cancelPendingRequest(message.id)
            TransferLog.w("TransferManager", "sendRestoreRequest: 等待回复超时")
            TransferResult.failure(Exception("还原请求超时"))
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferLog.e("TransferManager", "sendRestoreRequest: 等待回复失败: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * 回复还原请求
     *
     * @param deviceId 设备ID
     * @param messageId 被回复消息的ID
     * @param accepted 是否接受还原请求
     * @param message 回复消息文本
     * @param errorCode 错误码（accepted=false时使用）
     */
    fun replyRestoreRequest(
        deviceId: String,
        messageId: String,
        accepted: Boolean,
        message: String = "",
        errorCode: ErrorCode? = null
    ) {
        // An empty message text is replaced with a default. On rejection, a null errorCode becomes
        // UNKNOWN_ERROR.
        val reply = if (accepted) {
            protocolManager.createRestoreRequestReply(messageId, message.ifEmpty { "开始还原" })
        } else {
            protocolManager.createRestoreRequestErrorReply(
                messageId, errorCode ?: ErrorCode.UNKNOWN_ERROR, message.ifEmpty { "还原请求被拒绝" }
            )
        }
        TransferLog.d("TransferManager", "replyRestoreRequest: accepted=$accepted, messageId=$messageId")
        // The reply is sent with the id of the message it answers, so the phone can match it to
        // its request.
        sendTrackedReply(deviceId, messageId, reply)
    }

    fun sendUpdateToken(
        deviceId: String,
        token: String,
        accountId: String,
        mobileDeviceId: String,
        deviceModel: String,
        accountType: Int = 1,
        pruCode: Int = 0
    ) {
        // As with errors, an unconnected device is skipped with only a warning.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w("TransferManager", "sendUpdateToken: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createUpdateTokenMessage(
            token, accountId, mobileDeviceId, deviceModel, accountType, pruCode
        )

        TransferLog.d("TransferManager", "📤 发送 Token 更新通知: deviceId=$deviceId, accountId=$accountId")

        // Unlike sendBackupError, this logs whether the send succeeded, using the message id.
        scope.launch(Dispatchers.IO) {
            val result = transportManager.sendViaWebRTC(deviceId, message.toBytes())
            if (result.isSuccess) {
                TransferLog.d("TransferManager", "📤 Token 更新通知发送成功: messageId=${message.id}")
            } else {
                TransferLog.e("TransferManager", "📤 Token 更新通知发送失败: ${result.exceptionOrNull()?.message}")
            }
        }
    }

    // ============ 文件数据传输 ============

    /**
     * 发送文件数据（WebRTC data plane disabled; use HTTPS data plane).
     */
    @Deprecated("File payload transport moved to HTTPS")
    fun sendFileData(
        deviceId: String,
        fileId: String,
        data: ByteArray,
        callback: DataFileSendCallback,
        targetPath: String? = null,
        offset: Long = 0,
        chunkSize: Int = 65536,
        timeoutMs: Long = 30000L
    ) {
        // Every call reports error 1005 at once. Nothing is sent, and all other parameters are
        // ignored.
        callback.onError(fileId, 1005, "HTTPS data plane is required")
    }

    /**
     * 请求文件数据（WebRTC data plane disabled; use HTTPS data plane).
     */
    @Deprecated("File payload transport moved to HTTPS")
    fun requestFileData(
        deviceId: String,
        fileId: String,
        transferId: String,
        offset: Long,
        length: Long,
        chunkSize: Int = 65536,
        callback: DataFileRequestCallback,
        timeoutMs: Long = 30000L
    ) {
        // Every call reports error 1005 at once, and no data is requested.
        callback.onError(1005, "HTTPS data plane is required")
    }

}
