package com.tencent.ep.transfer

import android.os.SystemClock
import android.util.Log
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.file.FileTransferHandler
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.signaling.SignalingListener
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import com.tencent.ep.transfer.transport.TransportManager
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnectionFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject

// This file shows part of the TransferManager class. This part deals with device
// connection and disconnection, delayed control-operation disconnects, listener
// registration and listing files on a remote device.
// Used here, declared in other parts:
//   private fun acceptConnection(fromDeviceId: String)
//   private fun <T> TransferResult<out T>.toTransferResult(): TransferResult<T>
//   class ListenerGate(listener: TransferListener, lock: Any) : TransferListener
//   companion object
public class TransferManager private constructor() {

    internal var listener: TransferListener? = null
    private var listenerGate: ListenerGate? = null

    internal val instanceId: Int
    internal val LOG_TAG: String

    internal lateinit var myDeviceId: String
    internal lateinit var signalingClient: SignalingClient
    internal lateinit var protocolManager: ControlProtocolManager
    private lateinit var controlChannelTracker: ControlChannelTracker
    private lateinit var fileHandler: FileTransferHandler
    internal lateinit var scope: CoroutineScope
    private lateinit var deferredControlDisconnects: ConcurrentHashMap<String, Long>
    private lateinit var deferredControlDisconnectSeq: AtomicLong
    private lateinit var completedControlDisconnects: ConcurrentHashMap<String, Boolean>

    // ===== WebRTC 组件 =====
    internal lateinit var transportManager: TransportManager
    @Volatile internal var webRtcOutboundEnabled: Boolean = false
    internal lateinit var deviceManager: DeviceManager
    private lateinit var listenerDispatchLock: Any
    internal lateinit var webRTCFactory: WebRTCConnectionFactory
    /** WebRTC 连接建立中的设备集合（防止重复发起） */
    internal lateinit var connectingDevices: ConnectionAttemptRegistry
    /** WebRTC 连接建立时间戳（用于计算持续时长） */
    internal lateinit var rtcConnectedAtMs: ConcurrentHashMap<String, Long>
    internal lateinit var connectionStateLock: Any
    /** 实例销毁标志 */
    internal lateinit var disconnected: AtomicBoolean

    /**
     * 主动断开与指定设备的连接。
     */
    public fun disconnectDevice(deviceId: String) {
        disconnectDevice(deviceId, notifyListener = true)
    }

    fun cancelDeferredControlDisconnect(deviceId: String, reason: String) {
        // Blank IDs are ignored. A cancel that finds no entry is silent.
        if (deviceId.isBlank()) return
        val generation = deferredControlDisconnects.remove(deviceId)
        if (generation != null) {
            TransferLog.i("TransferManager", "🔌 取消控制操作延迟断开: device=${deviceId.take(8)} reason=$reason generation=$generation")
        }
    }

    fun consumeControlOperationDisconnect(deviceId: String): Boolean {
        // This is a one-shot read. It is true once per flagged disconnect, then false until the
        // delayed path sets the flag again.
        return completedControlDisconnects.remove(deviceId) == true
    }

    fun disconnectDeviceAfterControlOperation(deviceId: String, reason: String, delayMs: Long = 2_000L) {
        if (deviceId.isBlank()) return
        // Each schedule takes a new generation and overwrites the device's entry, so only the most
        // recent schedule for a device can fire. For example, scheduling twice gives generations 1
        // and 2, and the run holding 1 then drops out.
        val generation = deferredControlDisconnectSeq.incrementAndGet()
        deferredControlDisconnects[deviceId] = generation
        TransferLog.i(
            "TransferManager",
            "🔌 安排控制操作完成后断开: device=${deviceId.take(8)} reason=$reason delayMs=$delayMs generation=$generation"
        )
        scope.launch(Dispatchers.IO) {
            // A negative delay is treated as no wait.
            delay(delayMs.coerceAtLeast(0L))
            // Remove only if the entry still holds this run's generation. A newer schedule, a
            // cancel or an explicit disconnect makes this coroutine exit without disconnecting.
            if (!deferredControlDisconnects.remove(deviceId, generation)) {
                TransferLog.d("TransferManager", "🔌 延迟断开已失效: device=${deviceId.take(8)} generation=$generation")
                return@launch
            }
            if (!transportManager.isWebRTCConnected(deviceId)) {
                TransferLog.d("TransferManager", "🔌 延迟断开跳过，设备已断开: ${deviceId.take(8)}")
                return@launch
            }
            TransferLog.i("TransferManager", "🔌 控制操作已结束，主动断开 WebRTC: device=${deviceId.take(8)} reason=$reason")
            // This is set before disconnecting so that consumeControlOperationDisconnect can tell
            // this disconnect was started by the manager after a control operation.
            completedControlDisconnects[deviceId] = true
            disconnectDevice(deviceId)
        }
    }

    /**
     * 断开方法，支持控制 Listener 回调。
     *
     * @param deviceId 目标设备 ID
     * @param notifyListener 是否通知 Listener（onDeviceDisconnected）
     */
    fun disconnectDevice(deviceId: String, notifyListener: Boolean) {
        // Any pending delayed disconnect is dropped so it will not fire later against a newer
        // connection.
        deferredControlDisconnects.remove(deviceId)
        // The Throwable is only logged to record the call stack. It is never thrown.
        TransferLog.w("TransferManager", "🔌 disconnectDevice: deviceId=${deviceId.take(8)}..., webrtcConnected=${transportManager.isWebRTCConnected(deviceId)}, inConnectingDevices=${connectingDevices.isConnecting(deviceId)}, instance=$instanceId", Throwable("disconnectDevice stacktrace"))

        // 【关键】synchronized 块内执行所有操作，防止競態条件
        val (rtcConn, actuallyRemoved) = synchronized(connectionStateLock) {
            // 1. 从 connectingDevices 中移除（防止再次进入）
            connectingDevices.invalidate(deviceId)

            // 2. 清理 signaling 状态
            webRTCFactory.cleanupSession(deviceId)

            // 3. 【先读取后删除】读取 transportManager 中的连接（还没删除）
            val rtcConnection = transportManager.getWebRTCConnection(deviceId)

            // 4. 【条件删除】只有当连接没有被替换时才删除
            val removed = if (rtcConnection != null) {
                // This is true only if the map still held this exact connection object. If another
                // connection replaced it in between, that one stays in place.
                transportManager.removeWebRTCConnectionIfCurrent(deviceId, rtcConnection)
            } else {
                // With no connection seen, the entry is still removed, but the result counts as
                // not removed, so no disconnect event is reported.
                transportManager.removeWebRTCConnection(deviceId)
                false
            }

            Pair(rtcConnection, removed)
        }

        // 5. 只有当连接没有被替换时才更新状态（在 synchronized 块外执行）
        if (actuallyRemoved) {
            // The duration uses elapsedRealtime, which is monotonic. A missing timestamp reports
            // 0, and the result is clamped so it is never negative.
            val connectedAt = rtcConnectedAtMs.remove(deviceId)
            val durationMs = if (connectedAt != null) {
                SystemClock.elapsedRealtime() - connectedAt
            } else {
                0L
            }
            TransferReport.report("tf_proto_rtc_connection_state_change", mapOf("dimension" to TransferEvents.dimOf(
                "result" to "disconnected",
                "duration_ms" to durationMs.coerceAtLeast(0L)
            )))
        } else {
            // 连接已被替换，清理失效的时间记录
            rtcConnectedAtMs.remove(deviceId)
        }

        // 6. 关闭 WebRTC 连接（在 synchronized 块外执行，避免阻塞）
        rtcConn?.close()

        // 7. 通知 Listener（只有当连接没有被替换时才通知）
        if (notifyListener && (actuallyRemoved || rtcConn == null)) {
            listener?.onDeviceDisconnected(deviceId)
        }
    }

    fun isDeviceConnected(deviceId: String): Boolean {
        return transportManager.isWebRTCConnected(deviceId)
    }

    fun isWssControlRequest(deviceId: String, messageId: String): Boolean {
        // This is true only when the tracker recorded this message as having arrived over WSS.
        return controlChannelTracker.origin(deviceId, messageId) == ControlChannel.WSS
    }

    val connectedDeviceIds: Set<String>
        get() = transportManager.getConnectedWebRTCDevices()

    @Throws(JSONException::class)
    fun getAesKey(password: String) {
        webRTCFactory.getAesKey(password)
    }

    fun send(deviceId: String, data: ByteArray) {
        // The connection is checked here, but the send runs asynchronously, and its outcome is not
        // reported from this method.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            listener?.onError("设备未连接: $deviceId")
            return
        }

        scope.launch(Dispatchers.IO) {
            sendOverWebRtc(deviceId, data)
        }
    }

    fun broadcast(data: ByteArray) {
        // Each device goes through send, which checks the connection again before sending.
        transportManager.getConnectedWebRTCDevices().forEach { deviceId ->
            send(deviceId, data)
        }
    }

    @JvmOverloads
    fun refreshDeviceReachability(deviceId: String, force: Boolean = false) {
        deviceManager.refreshDeviceReachability(deviceId, force)
    }

    @JvmOverloads
    fun refreshAllDevicesReachability(force: Boolean = false) {
        deviceManager.refreshAllDevicesReachability(force)
    }

    fun setListener(listener: TransferListener?) {
        // Once the instance is disconnected, only clearing the listener is allowed.
        if (disconnected.get() && listener != null) {
            TransferLog.w(LOG_TAG, "setListener ignored: TransferManager is already disconnected")
            return
        }
        synchronized(listenerDispatchLock) {
            // The old gate is deactivated under the same lock the gates dispatch under. This stops
            // callbacks still being delivered through the previous listener.
            listenerGate?.deactivate()
            listenerGate = listener?.let { ListenerGate(it, listenerDispatchLock) }
            this.listener = listenerGate
        }
    }

    /**
     * 设置文件传输的根目录。
     * @param path 根目录的绝对路径
     * @return [TransferResult] 表示是否设置成功
     */
    public fun setRootDirectory(path: String): TransferResult<Unit> {
        return fileHandler.setRootDirectory(path).toTransferResult()
    }

    /**
     * 设置文件传输的根目录。
     * @param dir 根目录的 [File] 对象
     * @return [TransferResult] 表示是否设置成功
     */
    public fun setRootDirectory(dir: File): TransferResult<Unit> {
        return fileHandler.setRootDirectory(dir).toTransferResult()
    }

    /**
     * 获取文件传输的根目录。
     * @return 根目录的 [File] 对象
     */
    public fun getRootDirectory(): File? {
        return fileHandler.getRootDirectory()
    }

    /**
     * 获取文件传输处理器。
     * 高级用户可通过此方法访问底层的 [FileTransferHandler]。
     * @return 文件传输处理器实例
     */
    public fun getFileHandler(): FileTransferHandler = fileHandler

    public suspend fun listRemoteFiles(
        deviceId: String,
        path: String = "",
        timeoutMs: Long = 30_000
    ): TransferResult<List<FileMeta>> {
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val message = protocolManager.createFileListMessage(path)
        // The request is registered before sending so a reply arriving quickly still finds its
        // pending entry.
        val deferred = protocolManager.registerPendingRequest(message.id)

        val result = transportManager.sendViaWebRTC(deviceId, message.toBytes())

        if (result.isFailure) {
            // The pending entry is removed on a send failure so it does not linger.
            protocolManager.cancelPendingRequest(message.id)
            return TransferResult.failure(result.exceptionOrNull() ?: Exception("发送失败"))
        }

        try {
            // The wait is bounded by timeoutMs, 30_000 ms by default.
            val reply = withTimeout(timeoutMs) {
                deferred.await()
            }
            if (reply.success && reply.result != null) {
                // A successful reply without a "files" array gives an empty list, not a failure.
                val filesArray = reply.result.optJSONArray("files")
                if (filesArray != null) {
                    val files = mutableListOf<FileMeta>()
                    for (i in 0 until filesArray.length()) {
                        files.add(FileMeta.fromJson(filesArray.getJSONObject(i)))
                    }
                    return TransferResult.success(files)
                }
                return TransferResult.success(emptyList())
            }
            return TransferResult.failure(Exception(reply.error?.message ?: "请求失败"))
        } catch (e: TimeoutCancellationException) {
            protocolManager.cancelPendingRequest(message.id)
            return TransferResult.failure(Exception("请求超时"))
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            return TransferResult.failure(e)
        }
    }

    private fun setupSignalingListener() {
        signalingClient.setListener(object : SignalingListener {
            override fun onConnected() {
                Log.d("TransferManager", "Signaling connected")
                // After (re)connecting to signaling, reachability for all devices is refreshed
                // with force.
                refreshAllDevicesReachability(force = true)
            }

            override fun onDisconnected() {
                TransferLog.i("TransferManager", "Signaling disconnected")
                listener?.onError("信令服务器连接断开")
            }

            override fun onDeviceOnline(deviceId: String, deviceName: String, ipList: List<String>?) {
                // Presence events for this device's own ID are ignored.
                if (deviceId == myDeviceId) return
                deviceManager.onDeviceOnline(deviceId, deviceName, ipList)
                refreshDeviceReachability(deviceId, force = true)
            }

            override fun onDeviceOffline(deviceId: String) {
                if (deviceId == myDeviceId) return
                // A pending delayed disconnect is dropped because the device has gone offline.
                cancelDeferredControlDisconnect(deviceId, "device_offline")
                deviceManager.onDeviceOffline(deviceId)
                TransferLog.d("TransferManager", "Device offline: ${deviceId.take(8)}..., clearing trustedIp and connection state")
            }

            override fun onDeviceList(devices: List<DeviceInfo>) {
                // This device's own entry is removed from the list before it is stored.
                deviceManager.onDeviceList(devices.filter { it.deviceId != myDeviceId })
                refreshAllDevicesReachability(force = true)
            }

            override fun onWebRTCReply(payload: JSONObject, targetDeviceId: String?) {
                handleWebRTCReply(payload, targetDeviceId)
            }

            override fun onWebRTCForward(
                payload: JSONObject,
                fromDeviceId: String,
                isP2P: Boolean
            ) {
                handleWebRTCForward(payload, fromDeviceId, isP2P)
            }

            override fun onError(code: Int, error: String) {
                TransferLog.e("TransferManager", "Signaling error: code=$code, error=$error")
                listener?.onError("配对失败：$error")
            }
        })
    }

    /**
     * 处理连接请求
     */
    private fun handleConnectionRequest(fromDeviceId: String) {
        // Requests that arrive after this instance has been disconnected are dropped without a
        // reply.
        if (disconnected.get()) return  // 防止已断开的实例处理消息

        val peerInfo = deviceManager.getDevice(fromDeviceId)

        val webrtcConnected = transportManager.isWebRTCConnected(fromDeviceId)
        val isDuplicate = webrtcConnected || connectingDevices.isConnecting(fromDeviceId)
        TransferReport.report("tf_proto_rtc_connection_request_received", mapOf("dimension" to TransferEvents.dimOf(
            "deviceId" to fromDeviceId.take(8),
            "isDuplicate" to if (isDuplicate) "yes" else "no",
            "existingAlive" to if (webrtcConnected) "yes" else "no"
        )))

        // Requests from devices that deviceManager does not know are rejected. They are reported
        // with reason "no_listener".
        if (peerInfo == null) {
            TransferLog.w("TransferManager", "[handleConnectionRequest] from unknown device: ${fromDeviceId.take(8)}..., deviceManager has ${deviceManager.bindedDevices.size} devices, deviceIds=[${deviceManager.bindedDevices.joinToString { it.deviceId.take(8) }}]")
            webRTCFactory.reject(fromDeviceId)
            TransferReport.report("tf_proto_rtc_reject", mapOf("dimension" to TransferEvents.dimOf("reason" to "no_listener")))
            return
        }

        TransferLog.w("TransferManager", "[handleConnectionRequest] from: ${peerInfo.deviceName} (${fromDeviceId.take(8)}...), isOnline=${peerInfo.isOnline}, ipList=${peerInfo.ipList}, webrtcConnected=${transportManager.isWebRTCConnected(fromDeviceId)}, outboundEnabled=$webRtcOutboundEnabled")

        // 已有 WebRTC 连接时拒绝本次请求，避免重复创建。
        if (isDuplicate && webrtcConnected) {
            TransferReport.report("tf_proto_rtc_reject", mapOf("dimension" to TransferEvents.dimOf("reason" to "duplicate")))
            return
        }
        acceptConnection(fromDeviceId)
    }
}
