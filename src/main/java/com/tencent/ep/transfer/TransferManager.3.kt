package com.tencent.ep.transfer

import android.os.SystemClock
import android.webkit.MimeTypeMap
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlCommand
import com.tencent.ep.transfer.protocol.ControlMessage
import com.tencent.ep.transfer.protocol.ControlMessageHandler
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.FileDeleteMessage
import com.tencent.ep.transfer.protocol.FileMetaMessage
import com.tencent.ep.transfer.protocol.ReplyMessage
import com.tencent.ep.transfer.protocol.RestoreReplyMessage
import com.tencent.ep.transfer.protocol.RestoreRequestMessage
import com.tencent.ep.transfer.protocol.model.ErrorCode
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FileType
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import com.tencent.ep.transfer.transport.TransportManager
import com.tencent.ep.transfer.transport.impl.ConnectionListener
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection
import com.tencent.ep.transfer.util.KopiaPathMapper
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.PeerConnection

class TransferManager {
    private lateinit var config: TransferConfig

    internal lateinit var signalingClient: SignalingClient

    internal lateinit var transportManager: TransportManager

    internal lateinit var protocolManager: ControlProtocolManager
    private val controlChannelTracker = ControlChannelTracker()

    internal val scope = CoroutineScope(Dispatchers.Main)

    internal var listener: TransferListener? = null
    internal var instanceId: Int = 0

    // ========== 核心管理器 ==========
    internal lateinit var deviceManager: DeviceManager

    // ========== 正在尝试建立连接的设备（防重复）==========
    internal lateinit var connectingDevices: ConnectionAttemptRegistry

    // ========== 连接状态锁 ==========
    // 保护连接状态检查与 connectingDevices 的原子操作
    internal lateinit var connectionStateLock: Any

    // ========== 断开连接标志 ==========
    internal lateinit var disconnected: AtomicBoolean

    /**
     * 接受指定设备的连接（被动连接）
     */
    private fun acceptConnection(fromDeviceId: String) {
        val acceptStartedAt = SystemClock.elapsedRealtime()
        val attemptId = synchronized(connectionStateLock) {
            if (disconnected.get() || transportManager.isWebRTCConnected(fromDeviceId)) {
                null
            } else {
                connectingDevices.begin(fromDeviceId)
            }
        } ?: run {
            TransferLog.w("TransferManager", "[acceptConnection] skipped: disconnected=${disconnected.get()}, connected=${transportManager.isWebRTCConnected(fromDeviceId)}, connecting=${connectingDevices.isConnecting(fromDeviceId)}, device=${fromDeviceId.take(8)}...")
            return
        }

        TransferLog.i("TransferManager", "[acceptConnection] Accepting connection from ${fromDeviceId.take(8)}...")

        scope.launch(Dispatchers.IO) {
            acceptConnectionFrom(fromDeviceId, acceptStartedAt, attemptId)
        }
    }

    internal fun isCurrentWebRtcConnection(deviceId: String, connection: WebRTCConnection): Boolean {
        return !disconnected.get() && transportManager.getWebRTCConnection(deviceId) == connection
    }

    internal fun reportRtcMessageReceived(message: ControlMessage, dataSize: Int) {
        val msg = when (message.command) {
            ControlCommand.restore_request -> "restore_request"
            ControlCommand.file_delete -> "file_delete"
            ControlCommand.reply -> "reply"
            else -> "unknown"
        }
        val replyCommand = if (message is ReplyMessage) {
            when (message.replyCommand) {
                ControlCommand.restore_request -> "restore_request"
                ControlCommand.file_delete -> "file_delete"
                else -> "unknown"
            }
        } else {
            "unknown"
        }
        TransferReport.report(
            "tf_proto_rtc_message_received",
            mapOf("dimension" to TransferEvents.dimOf("msg" to msg, "replyCommand" to replyCommand, "dataSize" to dataSize))
        )
    }

    internal fun isSignalingControlMessage(message: ControlMessage): Boolean = when (message) {
        is RestoreRequestMessage, is FileDeleteMessage -> true
        is ReplyMessage -> message.replyCommand == ControlCommand.restore_request || message.replyCommand == ControlCommand.file_delete
        else -> false
    }

    internal fun handleIncomingMigratedControl(fromDeviceId: String, message: ControlMessage, channel: ControlChannel) {
        if (message is ReplyMessage) {
            protocolManager.handleMessage(fromDeviceId, message)
            return
        }

        val registered = controlChannelTracker.register(fromDeviceId, message.id, channel)
        if (!registered) {
            TransferLog.w(
                "TransferManager",
                "Ignoring duplicate ${message.command}: device=${fromDeviceId.take(8)}, id=${message.id}"
            )
            controlChannelTracker.cachedReply(fromDeviceId, message.id)?.let { bytes ->
                sendControlBytes(fromDeviceId, bytes, channel)
            }
            return
        }

        protocolManager.handleMessage(fromDeviceId, message)
    }

    internal fun rejectSignalingControl(fromDeviceId: String, message: ControlMessage, reason: String) {
        val command = when (message) {
            is FileDeleteMessage -> ControlCommand.file_delete
            is RestoreRequestMessage -> ControlCommand.restore_request
            else -> return
        }
        val reply = protocolManager.createErrorReply(message.id, command, ErrorCode.PERMISSION_DENIED, reason).toBytes()
        sendControlBytes(fromDeviceId, reply, ControlChannel.WSS)
    }

    private fun sendControlBytes(deviceId: String, bytes: ByteArray, channel: ControlChannel) {
        when (channel) {
            ControlChannel.WSS -> {
                if (!signalingClient.isConnected) {
                    TransferLog.w("TransferManager", "WSS control send skipped: signaling disconnected")
                    return
                }
                val json = runCatching { JSONObject(String(bytes, Charsets.UTF_8)) }.getOrNull() ?: return
                signalingClient.sendMessage(deviceId, json)
            }
            ControlChannel.WEBRTC -> {
                scope.launch(Dispatchers.IO) { transportManager.sendViaWebRTC(deviceId, bytes) }
            }
        }
    }

    internal suspend fun sendControlRequest(deviceId: String, message: ControlMessage): TransferResult<Unit> {
        val device = deviceManager.getDevice(deviceId)
        if (device?.supportsSignalingControl == true) {
            if (!signalingClient.isConnected) {
                return TransferResult.failure(Exception("信令未连接: $deviceId"))
            }
            signalingClient.sendMessage(deviceId, JSONObject(message.toJsonString()))
            return TransferResult.success(Unit)
        }
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }
        return transportManager.sendViaWebRTC(deviceId, message.toBytes())
    }

    private fun sendTrackedReply(deviceId: String, replyTo: String, message: ReplyMessage) {
        val channel = controlChannelTracker.origin(deviceId, replyTo)
        val actualChannel = channel ?: fallbackControlChannel(deviceId).also {
            TransferLog.w(
                "TransferManager",
                "Control reply channel unknown, falling back to $it: device=${deviceId.take(8)}, id=$replyTo"
            )
        }
        val bytes = message.toBytes()
        controlChannelTracker.cacheReply(deviceId, replyTo, bytes)
        sendControlBytes(deviceId, bytes, actualChannel)
    }

    private fun fallbackControlChannel(deviceId: String): ControlChannel {
        val device = deviceManager.getDevice(deviceId)
        return if (device?.supportsSignalingControl == true && signalingClient.isConnected) {
            ControlChannel.WSS
        } else {
            ControlChannel.WEBRTC
        }
    }

    /**
     * 设置连接监听
     */
    internal fun setupConnectionListener(deviceId: String, connection: WebRTCConnection) {
        TransferLog.i("TransferManager", "[setupConnectionListener] START: deviceId=${deviceId.take(8)}..., connection=$connection, instance=$instanceId")
        connection.start(object : ConnectionListener {
            override fun onConnected(deviceId: String, peerConnection: PeerConnection) {
                if (!isCurrentWebRtcConnection(deviceId, connection)) return
                TransferLog.i("TransferManager", "WebRTC通道已连接: ${deviceId.take(8)}...")
                deviceManager.removeConnectingDevice(deviceId)
                deviceManager.refreshConnections(deviceId)
                scope.launch {
                    listener?.onDeviceConnected(deviceId)
                }
            }

            override fun onDisconnected(deviceId: String) {
                if (!isCurrentWebRtcConnection(deviceId, connection)) return
                TransferLog.i("TransferManager", "WebRTC通道已断开: ${deviceId.take(8)}...")
                transportManager.removeWebRTCConnection(deviceId)
                protocolManager.clearDevice(deviceId)
                deviceManager.refreshConnections()
                if (!transportManager.isWebRTCConnected(deviceId)) {
                    scope.launch {
                        listener?.onDeviceDisconnected(deviceId)
                    }
                }
            }

            override fun onDataReceived(
                deviceId: String,
                data: ByteArray,
                peerConnection: PeerConnection
            ) {
                if (!isCurrentWebRtcConnection(deviceId, connection)) return
                TransferLog.i("TransferManager", ">>> Listener.onDataReceived被调用: ${deviceId.take(8)}..., ${data.size.formatBytes()}")
                scope.launch(Dispatchers.IO) {
                    TransferLog.i("TransferManager", "=== RECEIVED raw bytes via DataChannel: ${data.size} from ${deviceId.take(8)}...")
                    TransferLog.i("TransferManager", "=== First 50 bytes: ${data.take(50).joinToString(" ") { "%02X".format(it) }}")
                    TransferLog.i("TransferManager", "=== As string: ${String(data.take(50).toByteArray(), Charsets.UTF_8)}")
                    val message = try {
                        ControlMessage.fromBytes(data, maxDataLength = config.reliability.maxMessageSize)
                    } catch (e: Throwable) {
                        TransferLog.e("TransferManager", "WebRTC message parse failed: ${deviceId.take(8)}...", e)
                        TransferReport.reportMessageParseFail("webrtc", data)
                        return@launch
                    }
                    protocolManager.handleMessage(deviceId, message)
                }
            }
        })
    }

    /**
     * 设置协议处理器
     */
    private fun setupProtocolHandler() {
        protocolManager.setMessageHandler(object : ControlMessageHandler {
            override suspend fun handleRestoreRequest(fromDeviceId: String, message: RestoreRequestMessage): RestoreReplyMessage {
                TransferLog.i("TransferManager", "Callback: onRestoreRequest, paths=${message.paths.size}")
                val requestId = try {
                    val mapped = message.paths.map { KopiaPathMapper.mapPath(it) }
                    val validCount = mapped.filter { File(it).exists() }.size
                    TransferLog.i("TransferManager", "Restore mapping: raw=${message.paths.size}, mapped=${mapped.size}, valid=$validCount")
                    message.paths.mapIndexed { index, path ->
                        val mappedPath = mapped.getOrElse(index) { path }
                        val exists = File(mappedPath).exists()
                        val size = runCatching { File(mappedPath).length() }.getOrDefault(0L)
                        "path=$path, mapped=$mappedPath, exists=$exists, size=${size.formatBytes()}"
                    }.forEach {
                        TransferLog.i("TransferManager", "Restore path detail: $it")
                    }
                    mapped
                        .firstOrNull { it.isSupportedParsableFile() }
                        ?.let { ParseLaunchMonitor.scheduleCheck(it) }
                    val session = webRtcSendTransfer.send(
                        peerId = fromDeviceId,
                        fileUrls = mapped,
                        options = TransferOptions(type = TransferType.RESTORE),
                        progressListener = null
                    )
                    pendingRestoreRequests[session.requestId] = fromDeviceId
                    session.requestId
                } catch (e: Exception) {
                    TransferLog.e("TransferManager", "WebRTC restore send failed: ${fromDeviceId.take(8)}...", e)
                    return message.createErrorReply(ErrorCode.INTERNAL_ERROR, e.message ?: "send failed")
                }
                return message.createSuccessReply(requestId)
            }

            override suspend fun handleFileDelete(fromDeviceId: String, message: FileDeleteMessage) {
                listener?.onFileDeleteRequest(fromDeviceId, message.path)
            }

            override suspend fun handleReply(fromDeviceId: String, message: ReplyMessage) {
                listener?.onReplyReceived(fromDeviceId, message.replyCommand, message.success, message.payload)
            }

            override fun onTransferStarted(request: TransferRequest) {
                webRtcReceiveTransfer.start(request)
                scope.launch {
                    listener?.onTransferStarted(request)
                }
            }

            override fun onTransferProgress(requestId: Long, finished: Int, total: Int) {
                scope.launch {
                    listener?.onTransferProgress(requestId, finished, total)
                }
            }

            override fun onTransferErrors(errors: List<TransferErrorInfo>) {
                scope.launch {
                    listener?.onTransferErrors(errors)
                }
            }

            override fun onTransferCompleted(task: TransferTask) {
                listener?.let { currentListener ->
                    if (TransferLog.isDebug) {
                        TransferLog.d(
                            "TransferManager",
                            "Transfer completed: taskId=${task.taskId}, success=${task.success}, " +
                                "errors=${task.errors.size}, err=${task.errCode}"
                        )
                    }
                    scope.launch {
                        currentListener.onTransferCompleted(task)
                    }
                }
            }

            override suspend fun handleFileMetaRequest(
                fromDeviceId: String,
                message: FileMetaMessage
            ) {
                this@TransferManager.handleFileMetaRequest(fromDeviceId, message)
            }
        })
    }

    // ==================== 文件元数据辅助方法 ====================

    private fun computeMd5(file: File): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var read: Int
                while (input.read(buffer).also { read = it } != -1) {
                    md.update(buffer, 0, read)
                }
            }
            md.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Throwable) {
            TransferLog.w("TransferManager", "computeMd5 failed for ${file.absolutePath}: ${e.message}")
            ""
        }
    }

    private fun getTypeName(file: File): String {
        val name = file.name
        val ext = name.substringAfterLast('.', "").lowercase()
        if (ext.isEmpty()) return FileType.OTHER.name
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        return when {
            mimeType?.startsWith("image/") == true -> FileType.IMAGE.name
            mimeType?.startsWith("video/") == true -> FileType.VIDEO.name
            else -> FileType.OTHER.name
        }
    }

    internal suspend fun handleFileMetaRequest(fromDeviceId: String, message: FileMetaMessage) {
        val paths = message.paths
        val metadata = paths.map { path ->
            val realFile = KopiaPathMapper.resolveRealFile(path)
            if (realFile != null && realFile.exists()) {
                FileMeta(
                    path = path,
                    exists = true,
                    md5 = computeMd5(realFile),
                    size = realFile.length(),
                    name = realFile.name,
                    typeName = getTypeName(realFile),
                    time = realFile.lastModified()
                )
            } else {
                val name = path.substringAfterLast('/')
                FileMeta(
                    path = path,
                    exists = false,
                    size = 0L,
                    md5 = "",
                    name = name,
                    typeName = getTypeName(File(name)),
                    time = 0L
                )
            }
        }
        replyFileMeta(fromDeviceId, message.id, metadata)
        TransferLog.i("TransferManager", "Auto replied file meta: ${metadata.size} files")
        scope.launch(Dispatchers.Default) {
            listener?.onFileMetaRequest(fromDeviceId, paths, metadata)
        }
    }
}
