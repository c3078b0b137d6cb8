package com.tencent.ep.transfer

import android.content.Context
import android.os.SystemClock
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.file.FileTransferHandler
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import com.tencent.ep.transfer.transport.TransportManager
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnectionFactory
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One instance holds one signaling session for an account, accountType and clientGuid.
 * Constructing another with the same three disconnects the older one.
 */
class TransferManager(
        private val context: Context,
        private val serverUrl: String,
        private val accountId: String,
        private val accountType: Int,
        private val clientGuid: String,
        internal val token: String,
        private val pruCode: Int = 1
) {

        companion object {
                private const val CONTROL_OPERATION_DISCONNECT_DELAY_MS = 2_000L

                /** 本地网络变更防抖间隔（ms） */
                private const val LOCAL_NETWORK_CHANGE_MIN_INTERVAL_MS = 3_000L

                /** 控制指令请求的默认回复等待超时（ms）*/
                private const val REPLY_TIMEOUT_MS = 30_000L

                private const val TAG = "TransferManager"

                internal var peerConnectionCreator: ((Any?, Any?) -> Any?)? = null

                private val MEDIA_IMAGE_EXTENSIONS = setOf(
                        "jpg", "jpeg", "jpe", "png", "heic", "heif", "webp", "gif", "bmp", "wbmp", "dng"
                )
                private val MEDIA_VIDEO_EXTENSIONS = setOf(
                        "mp4", "mov", "m4v", "3gp", "3gpp", "mkv", "avi", "webm", "ts", "mts", "m2ts"
                )

                private val INSTANCE_SEQ = AtomicInteger(0)
                internal val INSTANCE_LIVE = AtomicInteger(0)

                /** 当前存活（未 disconnect）的所有实例，用于清理同账号同 clientGuid 的旧实例 */
                private val LIVE_INSTANCES: MutableSet<TransferManager> =
                        Collections.newSetFromMap(ConcurrentHashMap<TransferManager, Boolean>())
        }

        private var listener: TransferListener? = null
        private var listenerGate: ListenerGate? = null

        /**
         * Every construction increments both counters. Only the first disconnect() decrements
         * INSTANCE_LIVE, so alive counts instances not yet disconnected.
         */
        internal val instanceId: Int = INSTANCE_SEQ.incrementAndGet().also { seq ->
                INSTANCE_LIVE.incrementAndGet()
                TransferLog.w(
                        TAG,
                        "🆕 TransferManager#$seq created (totalCreated=$seq, alive=${INSTANCE_LIVE.get()}, accountId=$accountId, clientGuid=$clientGuid, token=${token.take(8)}...)",
                        Throwable("TransferManager<init> stacktrace")
                )
        }
        internal val LOG_TAG = "TransferManager#$instanceId"
        internal val createdAtMs = SystemClock.elapsedRealtime()
        internal val disconnected = AtomicBoolean(false)
        internal val signalingClient = SignalingClient(context, serverUrl, accountId, accountType, clientGuid, token, pruCode)
        internal val protocolManager = ControlProtocolManager()
        private val controlChannelTracker = ControlChannelTracker()
        private val fileHandler = FileTransferHandler()
        internal val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        private val deferredControlDisconnects = ConcurrentHashMap<String, Long>()
        private val deferredControlDisconnectSeq = AtomicLong(0L)
        private val completedControlDisconnects = ConcurrentHashMap<String, Boolean>()
        internal val transportManager = TransportManager()
        @Volatile
        private var webRtcOutboundEnabled = true
        internal val deviceManager = DeviceManager(context, scope)
        private val lastBackupProgressTime = ConcurrentHashMap<String, Long>()
        private val BACKUP_PROGRESS_MIN_INTERVAL = 100L
        internal val lastLocalNetworkChangeAtMs = AtomicLong(0L)
        private val listenerDispatchLock = Any()
        internal val webRTCFactory = WebRTCConnectionFactory(context, SignalingAdapter())

        init {
                // The provider refreshes the local device before returning it, so signaling always
                // gets current data rather than a cached snapshot.
                signalingClient.setFreshLocalDeviceProvider {
                        deviceManager.refreshLocalDevice()
                        deviceManager.getLocalDevice()
                }
                setupSignalingListener()
                webRTCFactory.setOnConnectionRequest { fromDeviceId ->
                        handleConnectionRequest(fromDeviceId)
                }
                setupProtocolHandler()
                deviceManager.setReachabilityListener(object : DeviceManager.ReachabilityListener {
                        override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
                                // Reachability changes that arrive after disconnect() are dropped,
                                // so the app listener never hears from a torn-down instance.
                                if (disconnected.get()) {
                                        return
                                }
                                listener?.onDeviceReachabilityChanged(deviceId, reachableIp)
                        }
                })

                // 同账号同 clientGuid 只保留最新实例，旧实例主动断开
                LIVE_INSTANCES.add(this)
                try {
                        val staleInstances = LIVE_INSTANCES.filter {
                                it !== this && it.accountId == accountId && it.accountType == accountType &&
                                        it.clientGuid == clientGuid
                        }
                        if (staleInstances.isNotEmpty()) {
                                TransferLog.e(
                                        LOG_TAG,
                                        "⚠️ 发现 ${staleInstances.size} 个同账号同 clientGuid 的旧 TransferManager 实例，主动 disconnect 它们：" +
                                                staleInstances.joinToString { "#${it.instanceId}" }
                                )
                                // Each stale instance is disconnected on its own, so one failure
                                // does not stop the rest. Their own disconnect() removes them from
                                // LIVE_INSTANCES.
                                for (staleInstance in staleInstances) {
                                        try {
                                                staleInstance.disconnect()
                                        } catch (e: Throwable) {
                                                TransferLog.e(
                                                        LOG_TAG,
                                                        "主动 disconnect 旧 TransferManager#${staleInstance.instanceId} 失败: ${e.message}",
                                                        e
                                                )
                                        }
                                }
                        } else {
                                TransferLog.i(
                                        LOG_TAG,
                                        "构造完成，无同账号同 clientGuid 的旧实例需要清理（alive=${INSTANCE_LIVE.get()}）"
                                )
                        }
                } catch (e: Throwable) {
                        TransferLog.e(LOG_TAG, "扫描旧 TransferManager 实例时异常: ${e.message}", e)
                }
        }

        internal val connectingDevices = ConnectionAttemptRegistry()
        internal val rtcConnectedAtMs = ConcurrentHashMap<String, Long>()
        internal val connectionStateLock = Any()

        fun getLocalDevice(): DeviceInfo = deviceManager.getLocalDevice()

        fun refreshLocalDevice() {
                deviceManager.refreshLocalDevice()
                TransferLog.d(TAG, "LocalDevice refreshed")
        }

        /**
         * device_info is reported again only when the IP list differs by equals() from the one
         * before the refresh.
         */
        fun refreshLocalDeviceAndReport() {
                val oldIpList = getLocalDevice().ipList
                refreshLocalDevice()
                val newIpList = getLocalDevice().ipList
                if (oldIpList != newIpList) {
                        TransferLog.i(LOG_TAG, "🌐 本机 IP 变更: $oldIpList -> $newIpList，重新上报 device_info")
                        signalingClient.reportDeviceInfo(getLocalDevice())
                } else {
                        TransferLog.d(LOG_TAG, "🌐 本机 IP 未变化，跳过重新上报")
                }
        }

        /**
         * A disconnected instance cannot be reused. connect() is ignored, and a new
         * TransferManager must be created.
         */
        fun connect() {
                if (disconnected.get()) {
                        TransferLog.w(LOG_TAG, "connect() ignored: TransferManager is already disconnected")
                        return
                }
                TransferLog.w(
                        LOG_TAG,
                        "🔗 connect() called (instance=$instanceId, alive=${INSTANCE_LIVE.get()}, server=$serverUrl)",
                        Throwable("TransferManager.connect() stacktrace")
                )
                // The probe responder is started before signaling connects. disconnect() stops it
                // again.
                deviceManager.startProbeResponder()
                signalingClient.markConnectReason("app-layer:TransferManager.connect")
                signalingClient.connect(getLocalDevice())
        }

        fun reconnectSignaling(reason: String) {
                if (disconnected.get()) {
                        TransferLog.w(LOG_TAG, "reconnectSignaling($reason) ignored: TransferManager is already disconnected")
                        return
                }
                TransferLog.w(
                        LOG_TAG,
                        "🔄 reconnectSignaling(reason=$reason): serverConnected=${signalingClient.isConnected()}"
                )
                deviceManager.startProbeResponder()
                // Resetting the reconnect budget lets a forced reconnect go ahead even after
                // automatic retries have been used up.
                signalingClient.resetReconnectBudget()
                signalingClient.markConnectReason("force:$reason")
                signalingClient.connect(getLocalDevice())
        }

        /**
         * Ignored after disconnect so no provider is attached to a torn-down signaling client.
         */
        fun setSignalingTokenProvider(provider: (() -> String)?) {
                if (disconnected.get()) {
                        TransferLog.w(LOG_TAG, "setSignalingTokenProvider ignored: TransferManager is already disconnected")
                        return
                }
                signalingClient.setTokenProvider(provider)
        }

        /**
         * The refresher receives a callback to invoke when the token refresh is done. It is
         * ignored after disconnect.
         */
        fun setSignalingReconnectTokenRefresher(refresher: ((() -> Unit) -> Unit)?) {
                if (disconnected.get()) {
                        TransferLog.w(
                                LOG_TAG,
                                "setSignalingReconnectTokenRefresher ignored: TransferManager is already disconnected"
                        )
                        return
                }
                signalingClient.setReconnectTokenRefresher(refresher)
        }

        fun dumpState(): String {
                // Errors from the transport are reduced to an empty list, so dumpState() always
                // returns a string.
                val connectedWebRTCDevices: Collection<String> = try {
                        transportManager.getConnectedWebRTCDevices()
                } catch (e: Throwable) {
                        emptyList()
                }
                return "TransferManager{" +
                        "signaling=${signalingClient.dumpState()}, " +
                        "connectingDevices=${connectingDevices.size}, " +
                        "webrtcConnected=${connectedWebRTCDevices.size}" +
                        (if (connectedWebRTCDevices.isNotEmpty()) "(${connectedWebRTCDevices.joinToString(",")})" else "") +
                        "}"
        }

        fun disconnect() {
                // compareAndSet makes the teardown run at most once even with concurrent callers,
                // so INSTANCE_LIVE is decremented once per instance and a repeated call only logs.
                val firstTime = disconnected.compareAndSet(false, true)
                TransferLog.w(
                        LOG_TAG,
                        "🛑 disconnect() called (instance=$instanceId, alive=${INSTANCE_LIVE.get()}, firstTime=$firstTime)",
                        Throwable("TransferManager.disconnect() stacktrace")
                )
                if (!firstTime) {
                        TransferLog.w(LOG_TAG, "disconnect() 已被调用过，忽略重复调用")
                        return
                }
                // The scope is cancelled first so coroutines of this instance stop before the
                // state they use is cleared below.
                scope.coroutineContext.cancel()
                INSTANCE_LIVE.decrementAndGet()
                LIVE_INSTANCES.remove(this)
                deviceManager.stopProbeResponder()
                protocolManager.clearPendingRequests()
                controlChannelTracker.clear()
                // Clearing under connectionStateLock keeps connectDevice's check-and-begin from
                // registering a new attempt halfway through this teardown.
                synchronized(connectionStateLock) {
                        connectingDevices.clear()
                        webRTCFactory.cleanupAllSessions()
                }
                // Each connected device goes through disconnectDevice before the WebRTC connection
                // table is cleared. Iterating after the clear would find nothing.
                for (deviceId in transportManager.getConnectedWebRTCDevices()) {
                        disconnectDevice(deviceId)
                }
                transportManager.clearWebRTCConnections()
                scope.launch(Dispatchers.IO) {
                        transportManager.cleanup()
                }
                deviceManager.clear()
                // Both listeners are detached before signalingClient.disconnect(), so events
                // raised by that disconnect are not delivered to this instance.
                signalingClient.setListener(null)
                signalingClient.setInternalListener(null)
                signalingClient.disconnect()
        }

        fun isServerConnected(): Boolean = signalingClient.isConnected()

        fun isNetworkAvailable(): Boolean = signalingClient.hasNetwork()

        fun bindPC(pcPeerID: String, deviceAlias: String = "") {
                // An empty deviceAlias is logged as "(none)". The empty string itself is still
                // passed to bindRequest.
                TransferLog.i(TAG, "Binding to PC: $pcPeerID, deviceAlias=${deviceAlias.ifEmpty { "(none)" }}")
                signalingClient.bindRequest(pcPeerID, deviceAlias)
        }

        fun queryBindings() {
                signalingClient.queryBindings()
        }

        fun unbindPC(pcPeerID: String) {
                TransferLog.i(TAG, "Unbinding PC: $pcPeerID")
                signalingClient.unbind(pcPeerID)
        }

        fun removeDeviceImmediately(deviceId: String) {
                TransferLog.i(TAG, "removeDeviceImmediately: $deviceId")
                deviceManager.removeDevice(deviceId)
        }

        fun getBindings(): List<BindingInfo> = signalingClient.getBindings()

        fun modifyConfig(
                bindingId: String,
                enableAlbumBackup: Boolean? = null,
                enableOptimizeStorage: Boolean? = null,
                thumbnailBackupRange: Int? = null,
                enableAlbumMigrate: Boolean? = null,
                enableAutoBackup: Boolean? = null,
                deviceAlias: String? = null,
                ipList: List<String>? = null
        ) {
                TransferLog.i(TAG, "Modifying config for binding: $bindingId, ipList=$ipList")
                signalingClient.modifyConfig(
                        bindingId, enableAlbumBackup, enableOptimizeStorage, thumbnailBackupRange,
                        enableAlbumMigrate, enableAutoBackup, deviceAlias, ipList
                )
        }

        fun sendMessage(targetDeviceId: String, payload: JSONObject) {
                signalingClient.sendMessage(targetDeviceId, payload)
        }

        fun getBindedDevices(): List<DeviceInfo> = deviceManager.getBindedDevices()

        fun getDevice(deviceId: String): DeviceInfo? = deviceManager.getDevice(deviceId)

        /**
         * Only outbound attempts are gated. Turning it off drops pending attempts but leaves
         * established connections alone. Setting the current value again is a no-op.
         */
        fun setWebRtcEnabled(enabled: Boolean) {
                if (webRtcOutboundEnabled == enabled) {
                        return
                }
                webRtcOutboundEnabled = enabled
                TransferLog.i(TAG, "setWebRtcEnabled(outbound): enabled=$enabled")
                if (!enabled) {
                        // The same lock as connectDevice, so a disable cannot race with an attempt
                        // being registered.
                        synchronized(connectionStateLock) {
                                connectingDevices.clear()
                        }
                }
        }

        fun isWebRtcEnabled(): Boolean = webRtcOutboundEnabled

        fun connectDevice(deviceId: String) {
                if (!webRtcOutboundEnabled) {
                        // Only the first 8 characters of the device id are logged here.
                        TransferLog.i(TAG, "connectDevice ignored: WebRTC outbound disabled, device=${deviceId.take(8)}")
                        return
                }
                // 已断开或已连接时不再发起；否则登记一次连接尝试
                val attemptId: Long? = synchronized(connectionStateLock) {
                        if (disconnected.get() || transportManager.isWebRTCConnected(deviceId)) {
                                null
                        } else {
                                connectingDevices.begin(deviceId)
                        }
                }
                if (attemptId == null) {
                        TransferLog.w(
                                TAG,
                                "connectDevice skipped: disconnected=${disconnected.get()}, connected=${transportManager.isWebRTCConnected(deviceId)}, connecting=${connectingDevices.isConnecting(deviceId)}, device=$deviceId"
                        )
                        return
                }
                // The connection work runs on the IO dispatcher with the attempt id from begin(),
                // so the caller is never blocked.
                scope.launch(Dispatchers.IO) {
                        connectDeviceInternal(deviceId, attemptId)
                }
        }
}
