package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.BackupCompleteMessage
import com.tencent.ep.transfer.protocol.BackupProgressMessage
import com.tencent.ep.transfer.protocol.BackupStartMessage
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.ReplyMessage
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.transport.TransportManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * 传输管理器（公开 API）
 *
 * 提供以 Result 模式返回的高级传输方法。
 */
class TransferManager(
    private val protocolManager: ControlProtocolManager,
    private val transportManager: TransportManager,
    private val scope: CoroutineScope,
) {
    companion object {
        private const val TAG = "TransferManager"
    }

    // 每个 backupId 上次发送进度的时间，用于节流
    private val lastBackupProgressTime = ConcurrentHashMap<String, Long>()
    private val BACKUP_PROGRESS_MIN_INTERVAL: Long

    // ==================== 上行数据（EP → Desktop） ====================

    // ---- ReplyMessage 推送（设备端处理完操作后的结果回调）----

    private fun sendReply(deviceId: String, message: ReplyMessage) {
        // A reply is dropped silently when the device is not connected. The caller gets no error
        // and nothing is retried.
        if (!transportManager.isWebRTCConnected(deviceId)) return
        // The send runs on the IO dispatcher, and its result is ignored, so a failed send is not
        // reported.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }

    // ---- 7. 待传数据 (sendFileList) ----

    fun replyFileList(
        deviceId: String,
        replyTo: String,
        accepted: Boolean,
        instantTransfer: List<String> = emptyList(),
        needTransfer: List<String> = emptyList(),
    ) {
        sendReply(deviceId, protocolManager.createSendFileListReply(replyTo, accepted, instantTransfer, needTransfer))
    }

    // ---- 8. 传输结束 (sendFileFinish) ----

    fun replyFileFinish(
        deviceId: String,
        replyTo: String,
        batchId: String,
        receivedFiles: Int,
        failedFiles: Int,
        totalSize: Long,
    ) {
        val message = protocolManager.createSendFileFinishReply(
            replyTo = replyTo,
            batchId = batchId,
            receivedFiles = receivedFiles,
            failedFiles = failedFiles,
            totalSize = totalSize
        )
        sendReply(deviceId, message)
    }

    // ---- 获取文件元数据 (filemeta) ----

    fun replyFileMeta(deviceId: String, replyTo: String, metadata: List<FileMeta>) {
        sendReply(deviceId, protocolManager.createFileMetaReply(replyTo, metadata))
    }

    fun replyFileDelete(deviceId: String, replyTo: String, results: List<DeleteResult>) {
        sendTrackedReply(deviceId, replyTo, protocolManager.createFileDeleteReply(replyTo, results))
    }

    // ---- 拉取文件信息 (filepull) ----

    suspend fun pullFileInfo(deviceId: String, paths: List<String>): TransferResult<List<FilePullInfo>> {
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }
        val message = protocolManager.createFilePullMessage(paths)
        // The pending entry is registered before the request is sent, so it already exists when
        // the reply can arrive.
        val deferred = protocolManager.registerPendingRequest(message.id)
        return try {
            transportManager.sendViaWebRTC(deviceId, message.toBytes()).getOrThrow()
            // 等待对端回复，最多 30 秒
            val reply = withTimeout(30000L) { deferred.await() }
            if (reply.success && reply.result != null) {
                val filesArray = reply.result.getJSONArray("files")
                val files = (0 until filesArray.length()).map {
                    FilePullInfo.fromJson(filesArray.getJSONObject(it))
                }
                TransferResult.success(files)
            } else {
                // This is also reached when the reply reports success but carries no result. With
                // no error message the text falls back to "Unknown error".
                TransferResult.failure(Exception(reply.error?.message ?: "Unknown error"))
            }
        } catch (e: Exception) {
            // Send errors, the 30000 ms timeout, and a missing or malformed "files" array all end
            // here. The pending entry for message.id is cancelled and the error is returned as a
            // Failure instead of being thrown.
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }

    fun replyFilePull(deviceId: String, replyTo: String, files: List<FilePullInfo>) {
        sendReply(deviceId, protocolManager.createFilePullReply(replyTo, files))
    }

    // ---- 备份进度上报 (backup_progress) ----

    /**
     * 上报备份进度
     */
    fun sendBackupProgress(
        deviceId: String,
        backupId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String = "",
        force: Boolean = false,
        backupType: String = "full",
        completedPhotoCount: Int = 0,
        completedVideoCount: Int = 0
    ) {
        // Returning before the throttle check means a disconnected attempt never records a
        // timestamp.
        if (!transportManager.isWebRTCConnected(deviceId)) return

        // 节流检查
        val now = System.currentTimeMillis()
        val lastTime = lastBackupProgressTime[backupId] ?: 0L
        // The first progress message for a backupId always passes, because a missing entry counts
        // as time 0. force bypasses the throttle. For example, a call 300 ms after the last sent
        // message is dropped whenever the interval is longer than 300 ms.
        if (!force && now - lastTime < BACKUP_PROGRESS_MIN_INTERVAL) {
            TransferLog.d(TAG, "[PC进度-丢弃] progress=${String.format("%.1f", progress)}%, completedFiles=$completedFiles/$totalFiles, completedSize=$completedSize/$totalSize, 距上次=${now - lastTime}ms")
            return
        }
        // The timestamp is updated only when a message is actually sent, so dropped calls never
        // push the window forward.
        lastBackupProgressTime[backupId] = now

        val message = protocolManager.createBackupProgressMessage(
            backupId = backupId,
            completedFiles = completedFiles,
            totalFiles = totalFiles,
            completedSize = completedSize,
            totalSize = totalSize,
            progress = progress,
            currentFile = currentFile,
            backupType = backupType,
            completedPhotoCount = completedPhotoCount,
            completedVideoCount = completedVideoCount
        )
        TransferLog.d(TAG, "[PC进度-发送] progress=${String.format("%.1f", progress)}%, completedFiles=$completedFiles/$totalFiles, completedSize=$completedSize/$totalSize, currentFile=$currentFile, photos=$completedPhotoCount, videos=$completedVideoCount")
        // This is a fire-and-forget send like sendReply. The throttle timestamp is already stored
        // even if this send fails.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }

    /**
     * 上报备份开始
     */
    fun sendBackupStart(
        deviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        backupType: String = "full",
        backupPhotoCount: Int = 0,
        backupVideoCount: Int = 0
    ) {
        // Unlike progress reports, a start message that cannot be sent is logged as a warning.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w(TAG, "sendBackupStart: 设备未连接 $deviceId")
            return
        }
        val message = protocolManager.createBackupStartMessage(
            backupId = backupId,
            totalFiles = totalFiles,
            totalSize = totalSize,
            backupType = backupType,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount
        )
        TransferLog.d(TAG, "sendBackupStart: deviceId=$deviceId, backupId=$backupId, totalFiles=$totalFiles, totalSize=$totalSize, backupType=$backupType, photoCount=$backupPhotoCount, videoCount=$backupVideoCount")
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }

    /**
     * 上报备份完成
     */
    fun sendBackupComplete(
        deviceId: String,
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String = "",
        backupPhotoCount: Int = 0,
        backupVideoCount: Int = 0,
        backupType: String = "full"
    ) {
        // Returning here skips the throttle cleanup below, so the entry for backupId stays in
        // lastBackupProgressTime.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w(TAG, "sendBackupComplete: 设备未连接 $deviceId")
            return
        }
        val message = protocolManager.createBackupCompleteMessage(
            backupId, successFiles, failedFiles, totalSize, duration, snapshotId,
            backupPhotoCount, backupVideoCount, backupType
        )
        TransferLog.d(TAG, "sendBackupComplete: deviceId=$deviceId, backupId=$backupId, successFiles=$successFiles, failedFiles=$failedFiles, totalSize=$totalSize, duration=${duration}ms, snapshotId=$snapshotId, photoCount=$backupPhotoCount, videoCount=$backupVideoCount")
        // 清理节流时间戳
        lastBackupProgressTime.remove(backupId)
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }
}
// ==================== 数据类型定义 ====================

sealed class TransferResult<out T> {
    data class Success<T>(val data: T) : TransferResult<T>()
    /**
     * Failure uses Nothing, so with the covariant out T one Failure fits any TransferResult<T>.
     */
    data class Failure(val error: Throwable) : TransferResult<Nothing>()

    companion object {
        /**
         * Both factories return the base type, so callers infer TransferResult and not the
         * subclass.
         */
        fun <T> success(data: T): TransferResult<T> = Success(data)
        fun failure(error: Throwable): TransferResult<Nothing> = Failure(error)
    }

    /**
     * On Failure this rethrows the stored Throwable unchanged.
     */
    fun getOrThrow(): T = when (this) {
        is Success -> data
        is Failure -> throw error
    }
}
