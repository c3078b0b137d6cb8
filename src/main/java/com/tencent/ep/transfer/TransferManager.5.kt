package com.tencent.ep.transfer

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.ReplyMessage
import com.tencent.ep.transfer.protocol.SendFileFinishMessage
import com.tencent.ep.transfer.protocol.SendFileFinishResult
import com.tencent.ep.transfer.protocol.SendFileListResult
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FileState
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.transport.TransportManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class TransferManager private constructor(private val context: Context) {

    internal val transportManager = TransportManager.getInstance(context)
    internal val protocolManager = ControlProtocolManager()
    internal var listener: TransferListener? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun handleReceivedFileFinish(deviceId: String, message: SendFileFinishMessage) {
        val batchId = message.batchId
        val fileStates = message.fileStates
        // States other than COMPLETE and ERROR fall in neither count. totalSize sums every entry
        // whatever its state, e.g. COMPLETE 100 and ERROR 50 give completed=1, failed=1, size=150.
        val completedCount = fileStates.count { it.state == FileState.COMPLETE }
        val failedCount = fileStates.count { it.state == FileState.ERROR }
        val totalSize = fileStates.map { it.size }.sum()
        replyFileFinish(
            deviceId = deviceId,
            replyTo = message.id,
            batchId = batchId,
            receivedFiles = completedCount,
            failedFiles = failedCount,
            totalSize = totalSize
        )
        TransferLog.i(
            "TransferManager",
            "Auto replied file finish: completed=$completedCount, failed=$failedCount, size=$totalSize"
        )
        // The reply goes out before the listener runs, and the listener is launched rather than
        // awaited, so a slow or failing listener never delays the reply. Under the SupervisorJob,
        // one failing launch does not cancel the scope's other children.
        scope.launch(Dispatchers.IO) {
            listener?.onFileFinishReceived(deviceId, batchId, fileStates, completedCount, failedCount, totalSize)
        }
    }

    suspend fun sendFile(
        deviceId: String,
        filePath: String,
        customName: String? = null
    ): TransferResult<String> {
        // Always returns a failure and sends nothing.
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }

    suspend fun sendFiles(
        deviceId: String,
        filePaths: List<String>,
        customNames: List<String>? = null
    ): TransferResult<String> {
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }

    suspend fun sendFileList(
        deviceId: String,
        taskId: String,
        fileList: List<FileInfo>
    ): TransferResult<SendFileListResult> {
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }

    suspend fun sendFileFinish(
        deviceId: String,
        batchId: String,
        fileStates: List<FileStateInfo>
    ): TransferResult<SendFileFinishResult> {
        // Checked before registering, so a disconnected device leaves no pending request behind.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val request = protocolManager.createSendFileFinishMessage(batchId, fileStates)
        // Registered before sending, so the deferred already exists when the reply arrives.
        val deferred = protocolManager.registerPendingRequest(request.id)
        return try {
            transportManager.sendViaWebRTC(deviceId, request.toBytes()).getOrThrow()
            // A timeout throws TimeoutCancellationException. That is an Exception, so it reaches
            // the catch below, which drops the pending request and returns it as a failure.
            val reply = withTimeout(30000L) { deferred.await() }
            // A reply of another type throws ClassCastException here, which the catch also turns
            // into a failure.
            val replyMessage = reply as ReplyMessage
            val resultJson = replyMessage?.result
            if (replyMessage.success && resultJson != null) {
                TransferResult.success(SendFileFinishResult.fromJson(resultJson))
            } else {
                TransferResult.failure(Exception(replyMessage?.error?.message ?: "Unknown error"))
            }
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(request.id)
            TransferResult.failure(e)
        }
    }

    suspend fun queryFileMeta(
        deviceId: String,
        md5List: List<String>
    ): TransferResult<List<FileMeta>> {
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val request = protocolManager.createFileMetaMessage(md5List)
        val deferred = protocolManager.registerPendingRequest(request.id)
        return try {
            transportManager.sendViaWebRTC(deviceId, request.toBytes()).getOrThrow()
            val reply = withTimeout(30000L) { deferred.await() }
            val replyMessage = reply as ReplyMessage
            val resultJson = replyMessage?.result
            if (replyMessage.success && resultJson != null) {
                // A missing "metadata" array throws JSONException, caught below. Results keep the
                // array's order.
                val metadataArray = resultJson.getJSONArray("metadata")
                val fileMetas = (0 until metadataArray.length()).map { index ->
                    FileMeta.fromJson(metadataArray.getJSONObject(index))
                }
                TransferResult.success(fileMetas)
            } else {
                TransferResult.failure(Exception(replyMessage?.error?.message ?: "Unknown error"))
            }
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(request.id)
            TransferResult.failure(e)
        }
    }

    suspend fun deleteFiles(
        deviceId: String,
        md5List: List<String>
    ): TransferResult<List<DeleteResult>> {
        // Unlike the two methods above, there is no connection check here. A send failure from
        // sendControlRequest is rethrown by getOrThrow and handled by the catch.
        val request = protocolManager.createFileDeleteMessage(md5List)
        val deferred = protocolManager.registerPendingRequest(request.id)
        return try {
            sendControlRequest(deviceId, request).getOrThrow()
            val reply = withTimeout(30000L) { deferred.await() }
            val replyMessage = reply as ReplyMessage
            val resultJson = replyMessage?.result
            if (replyMessage.success && resultJson != null) {
                val resultsArray = resultJson.getJSONArray("results")
                val deleteResults = (0 until resultsArray.length()).map { index ->
                    DeleteResult.fromJson(resultsArray.getJSONObject(index))
                }
                TransferResult.success(deleteResults)
            } else {
                TransferResult.failure(Exception(replyMessage?.error?.message ?: "Unknown error"))
            }
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(request.id)
            TransferResult.failure(e)
        }
    }
}
