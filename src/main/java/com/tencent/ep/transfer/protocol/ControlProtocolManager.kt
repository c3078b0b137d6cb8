/*
 * Turns raw control-message bytes into typed messages, routes each one, and builds the outgoing
 * requests and replies. A caller that expects an answer registers the outgoing message ID with
 * registerPendingRequest and awaits the returned deferred. When handleMessage later gets a
 * ReplyMessage, handleReply matches its replyTo against that ID, removes the entry and completes
 * the deferred. Every other message type goes to the handler set with setMessageHandler, and is
 * skipped when no handler is set. pendingRequests is the only state shared between registration,
 * reply handling and cancellation; the create methods only wrap their arguments.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.ErrorCode
import com.tencent.ep.transfer.protocol.model.ErrorInfo
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileStateInfo

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred

import org.json.JSONArray
import org.json.JSONObject

/**
 * 控制协议管理器，负责控制消息的构建和解析。
 *
 * 利用 ControlMessage 的统一解析入口简化消息处理流程。
 */
class ControlProtocolManager {

    companion object {
        private const val TAG = "ControlProtocolManager"
        private const val DEFAULT_TIMEOUT_MS = 30000L
    }

    /** 消息处理回调 */
    private var messageHandler: ControlMessageHandler? = null

    /** 待处理请求 Map (messageId -> deferred) */
    private val pendingRequests = ConcurrentHashMap<String, CompletableDeferred<ReplyMessage>>()

    /**
     * 设置消息处理回调。
     */
    fun setMessageHandler(handler: ControlMessageHandler?) {
        // Only messages handled after this call see the new handler. Passing null makes
        // handleMessage skip every non-reply message, but replies still complete their pending
        // requests.
        messageHandler = handler
    }

    /**
     * 解析控制消息（统一解析入口）。
     *
     * @param data 原始消息数据
     * @return 控制消息，不是控制消息时返回 null
     */
    fun parse(data: ByteArray): ControlMessage? {
        // Bytes that fail the control-message check return null before any String is decoded from
        // them.
        if (!ControlMessage.isControlMessage(data)) {
            return null
        }
        // Decoding is fixed to UTF-8, so the sender must encode the JSON text the same way.
        val jsonStr = String(data, Charsets.UTF_8)
        return ControlMessage.fromJson(jsonStr)
    }

    /**
     * 处理收到的控制消息。
     *
     * @param fromDeviceId 来源设备 ID
     * @param message 控制消息
     */
    fun handleMessage(fromDeviceId: String, message: ControlMessage) {
        // Logged before dispatch, so replies and messages with no handler set are logged too.
        TransferLog.d(TAG, "Handle message: ${message.command} from $fromDeviceId")

        // Replies are settled here and never reach messageHandler. The backup, restore, token and
        // IP callbacks have empty default bodies in ControlMessageHandler, so a handler that does
        // not override them ignores those messages.
        when (message) {
            is ReplyMessage -> handleReply(message)
            is SendFileListMessage -> messageHandler?.onSendFileList(fromDeviceId, message)
            is SendFileFinishMessage -> messageHandler?.onSendFileFinish(fromDeviceId, message)
            is FileMetaMessage -> messageHandler?.onFileMeta(fromDeviceId, message)
            is FileDeleteMessage -> messageHandler?.onFileDelete(fromDeviceId, message)
            is FilePullMessage -> messageHandler?.onFilePull(fromDeviceId, message)
            is FileListMessage -> messageHandler?.onFileList(fromDeviceId, message)
            // 备份同步消息
            is BackupStartMessage -> messageHandler?.onBackupStart(fromDeviceId, message)
            is BackupProgressMessage -> messageHandler?.onBackupProgress(fromDeviceId, message)
            is BackupCompleteMessage -> messageHandler?.onBackupComplete(fromDeviceId, message)
            is RestoreRequestMessage -> messageHandler?.onRestoreRequest(fromDeviceId, message)
            is UpdateTokenMessage -> messageHandler?.onUpdateToken(fromDeviceId, message)
            is IpUpdateMessage -> messageHandler?.onIpUpdate(fromDeviceId, message)
        }
    }

    /**
     * 处理回复消息。
     */
    private fun handleReply(reply: ReplyMessage) {
        // remove instead of get means each request completes at most once. For example, if two
        // replies arrive with replyTo "m1", the first completes the deferred and the second finds
        // nothing and goes to the unknown branch.
        val pendingRequest = pendingRequests.remove(reply.replyTo)
        if (pendingRequest != null) {
            // Completing the deferred resumes whoever is awaiting the request registered under
            // this ID.
            pendingRequest.complete(reply)
        } else {
            // This branch is also reached when a reply arrives after cancelPendingRequest or
            // clearPendingRequests has already removed its entry.
            TransferLog.w(TAG, "Received reply for unknown request: ${reply.replyTo}")
        }
    }

    /**
     * 注册待处理请求。
     *
     * @param messageId 消息 ID
     * @return Deferred 回复结果
     */
    fun registerPendingRequest(messageId: String): CompletableDeferred<ReplyMessage> {
        // Each call creates a fresh deferred, so a reply can only complete the request registered
        // most recently under its ID.
        val deferred = CompletableDeferred<ReplyMessage>()
        // Registering the same messageId twice overwrites the earlier deferred, and no reply will
        // ever complete that earlier one. Registration must happen before the request is sent, or
        // a fast reply finds no entry and is only logged.
        pendingRequests[messageId] = deferred
        return deferred
    }

    /**
     * 取消待处理请求。
     *
     * @param messageId 消息 ID
     */
    fun cancelPendingRequest(messageId: String) {
        // The entry is removed first, so a reply that arrives later is logged as unknown. An ID
        // that is not pending does nothing.
        pendingRequests.remove(messageId)?.let {
            // Cancelling makes any coroutine awaiting this deferred get a CancellationException
            // instead of a reply.
            it.cancel()
        }
    }

    /**
     * 清除所有待处理请求。
     */
    fun clearPendingRequests() {
        // Every awaiter is cancelled first. The map is then emptied, so later replies for those
        // IDs are logged as unknown.
        pendingRequests.values.forEach {
            it.cancel()
        }
        pendingRequests.clear()
    }

    // ========== 消息构建方法 ==========

    /**
     * 构建发送文件列表消息。
     */
    fun createSendFileListMessage(batchId: String, files: List<FileInfo>): SendFileListMessage {
        // These builders validate nothing and copy their arguments straight into the message;
        // empty lists are sent as empty lists.
        return SendFileListMessage(batchId = batchId, files = files)
    }

    /**
     * 构建发送文件完成消息。
     */
    fun createSendFileFinishMessage(batchId: String, fileStates: List<FileStateInfo>): SendFileFinishMessage {
        return SendFileFinishMessage(batchId = batchId, fileStates = fileStates)
    }

    /**
     * 构建文件元数据查询消息。
     */
    fun createFileMetaMessage(paths: List<String>): FileMetaMessage {
        return FileMetaMessage(paths = paths)
    }

    /**
     * 构建文件删除消息。
     */
    fun createFileDeleteMessage(paths: List<String>): FileDeleteMessage {
        return FileDeleteMessage(paths = paths)
    }

    /**
     * 构建文件拉取消息。
     */
    fun createFilePullMessage(paths: List<String>): FilePullMessage {
        return FilePullMessage(paths = paths)
    }

    /**
     * 构建文件列表查询消息。
     */
    fun createFileListMessage(path: String): FileListMessage {
        return FileListMessage(path = path)
    }

    /**
     * 构建备份开始消息。
     */
    fun createBackupStartMessage(
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        backupType: String = "full",
        backupPhotoCount: Int = 0,
        backupVideoCount: Int = 0
    ): BackupStartMessage {
        // When the caller omits them, backupType falls back to "full" and the photo and video
        // counts fall back to 0.
        return BackupStartMessage(
            backupId = backupId,
            totalFiles = totalFiles,
            totalSize = totalSize,
            backupType = backupType,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount
        )
    }

    /**
     * 构建备份进度消息。
     */
    fun createBackupProgressMessage(
        backupId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String = "",
        backupType: String = "full",
        completedPhotoCount: Int = 0,
        completedVideoCount: Int = 0
    ): BackupProgressMessage {
        // progress is sent as given and is not derived from completedSize and totalSize. A caller
        // at 50 of 200 bytes must pass the matching progress value itself.
        return BackupProgressMessage(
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
    }

    /**
     * 构建备份完成消息。
     */
    fun createBackupCompleteMessage(
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String = "",
        backupPhotoCount: Int = 0,
        backupVideoCount: Int = 0,
        backupType: String = "full"
    ): BackupCompleteMessage {
        // This method always uses the success factory. Failed backups are reported through
        // createBackupErrorMessage, which yields the same message type through the error factory.
        return BackupCompleteMessage.success(
            backupId = backupId,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            snapshotId = snapshotId,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount,
            backupType = backupType
        )
    }

    /**
     * 构建备份失败消息。
     */
    fun createBackupErrorMessage(
        backupId: String,
        errorMessage: String,
        successFiles: Int = 0,
        failedFiles: Int = 0,
        totalSize: Long = 0,
        duration: Long = 0,
        backupType: String = "full"
    ): BackupCompleteMessage {
        // The counts, size and duration default to 0, so an error raised before any file was
        // processed reports zeros.
        return BackupCompleteMessage.error(
            backupId = backupId,
            errorMessage = errorMessage,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            backupType = backupType
        )
    }

    // ========== 回复消息构建方法 ==========

    /**
     * 构建发送文件列表回复。
     */
    fun createSendFileListReply(
        replyTo: String,
        accepted: Boolean,
        instantTransfer: List<String> = emptyList(),
        needTransfer: List<String> = emptyList()
    ): ReplyMessage {
        // The two lists default to empty, so a rejection with accepted false carries empty lists
        // unless the caller supplies them.
        val resultData = SendFileListResult(
            accepted = accepted,
            instantTransfer = instantTransfer,
            needTransfer = needTransfer
        ).toJson()

        // replyTo must be the request's message ID so that the peer's handleReply can find its
        // pending entry. replyCommand marks which request type this reply answers.
        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.send_file_list,
            result = resultData
        )
    }

    /**
     * 构建发送文件完成回复。
     */
    fun createSendFileFinishReply(
        replyTo: String,
        batchId: String,
        receivedFiles: Int,
        failedFiles: Int,
        totalSize: Long
    ): ReplyMessage {
        // acknowledged is always true in this reply. Failures are reported only through the
        // failedFiles count.
        val resultData = SendFileFinishResult(
            batchId = batchId,
            acknowledged = true,
            receivedFiles = receivedFiles,
            failedFiles = failedFiles,
            totalSize = totalSize
        ).toJson()

        // The success factory is used even when failedFiles is above zero. For example, 8 received
        // and 2 failed still goes out as a success reply that carries those counts.
        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.send_file_finish,
            result = resultData
        )
    }

    /**
     * 构建文件元数据回复。
     */
    fun createFileMetaReply(replyTo: String, metadata: List<FileMeta>): ReplyMessage {
        // Builds a JSON object whose "metadata" key holds an array with one entry per FileMeta, in
        // input order.
        val resultData = JSONObject().apply {
            // An empty list still writes the key, with an empty array.
            put("metadata", JSONArray().apply {
                metadata.forEach { put(it.toJson()) }
            })
        }

        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.file_meta,
            result = resultData
        )
    }

    /**
     * 构建文件删除回复。
     */
    fun createFileDeleteReply(replyTo: String, results: List<DeleteResult>): ReplyMessage {
        val resultData = JSONObject().apply {
            // Same shape as the metadata reply, keyed "results", with one entry per DeleteResult.
            put("results", JSONArray().apply {
                results.forEach { put(it.toJson()) }
            })
        }

        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.file_delete,
            result = resultData
        )
    }

    /**
     * 构建文件拉取回复。
     */
    fun createFilePullReply(replyTo: String, files: List<FilePullInfo>): ReplyMessage {
        // Serialization is left to FilePullResult.toJson instead of building the JSON object here.
        val resultData = FilePullResult(files = files).toJson()

        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.file_pull,
            result = resultData
        )
    }

    /**
     * 构建文件列表回复。
     */
    fun createFileListReply(replyTo: String, files: List<FileMeta>): ReplyMessage {
        val resultData = JSONObject().apply {
            // The listing goes under "files", with each FileMeta serialized in the order given.
            put("files", JSONArray().apply {
                files.forEach { put(it.toJson()) }
            })
        }

        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.file_list,
            result = resultData
        )
    }

    /**
     * 构建错误回复。
     */
    fun createErrorReply(
        replyTo: String,
        replyCommand: ControlCommand,
        errorCode: ErrorCode,
        message: String,
        details: String? = null
    ): ReplyMessage {
        // Error replies carry an ErrorInfo in place of a result object; details stays null unless
        // given.
        return ReplyMessage.error(
            replyTo = replyTo,
            replyCommand = replyCommand,
            error = ErrorInfo(errorCode, message, details)
        )
    }

    // ========== 还原相关消息构建方法 ==========

    /**
     * 构建还原请求消息。
     */
    fun createRestoreRequestMessage(
        snapshotId: String,
        restoreType: String = "full",
        categories: List<String> = emptyList(),
        pathList: List<String> = emptyList()
    ): RestoreRequestMessage {
        return RestoreRequestMessage(
            snapshotId = snapshotId,
            restoreType = restoreType,
            categories = categories,
            pathList = pathList
        )
    }

    /**
     * 构建还原请求回复（确认开始还原）。
     */
    fun createRestoreRequestReply(replyTo: String, message: String = "开始还原"): ReplyMessage {
        val resultData = JSONObject().apply {
            // The result holds only this "message" field, which defaults to the text in the
            // signature.
            put("message", message)
        }
        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.restore_request,
            result = resultData
        )
    }

    /**
     * 构建还原请求错误回复。
     */
    fun createRestoreRequestErrorReply(
        replyTo: String,
        errorCode: ErrorCode,
        message: String,
        details: String? = null
    ): ReplyMessage {
        // Same as createErrorReply, but replyCommand is fixed to restore_request so callers cannot
        // tag it with another command.
        return ReplyMessage.error(
            replyTo = replyTo,
            replyCommand = ControlCommand.restore_request,
            error = ErrorInfo(errorCode, message, details)
        )
    }

    // ========== 备份同步扩展方法 ==========

    /**
     * 构建 Token 更新消息
     */
    fun createUpdateTokenMessage(
        token: String,
        accountId: String,
        deviceId: String,
        deviceModel: String,
        accountType: Int = 1,
        pruCode: Int = 0
    ): UpdateTokenMessage {
        // accountType and pruCode fall back to 1 and 0 when omitted; all other fields are copied
        // as given.
        return UpdateTokenMessage(
            token = token,
            accountId = accountId,
            deviceId = deviceId,
            deviceModel = deviceModel,
            accountType = accountType,
            pruCode = pruCode
        )
    }
}
