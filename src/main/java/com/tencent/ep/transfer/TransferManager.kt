/*
 * Runs one account's session with its bound desktop peers. It owns a signaling client, a device
 * manager, a WebRTC connection factory, a transport manager and a control-protocol manager, and it
 * routes control requests and replies between them. Outbound requests register a pending reply
 * with the protocol manager before they are sent, then await it with a timeout. Incoming requests
 * are answered automatically from the local file system and then forwarded to the listener. Each
 * device's connection state changes under connectionStateLock, and a conditional removal stops a
 * stale caller from tearing down a connection that has since been replaced. Only the newest live
 * instance per account survives, and disconnect is one-shot.
 */
package com.tencent.ep.transfer

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.file.FileTransferHandler
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlCommand
import com.tencent.ep.transfer.protocol.ControlMessage
import com.tencent.ep.transfer.protocol.ControlMessageHandler
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.FileDeleteMessage
import com.tencent.ep.transfer.protocol.FileListMessage
import com.tencent.ep.transfer.protocol.FileMetaMessage
import com.tencent.ep.transfer.protocol.FilePullMessage
import com.tencent.ep.transfer.protocol.ReplyMessage
import com.tencent.ep.transfer.protocol.RestoreRequestMessage
import com.tencent.ep.transfer.protocol.SendFileFinishMessage
import com.tencent.ep.transfer.protocol.SendFileFinishResult
import com.tencent.ep.transfer.protocol.SendFileListMessage
import com.tencent.ep.transfer.protocol.SendFileListResult
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.ErrorCode
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileState
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.protocol.model.FileType
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.signaling.SignalingListener
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import com.tencent.ep.transfer.transport.TransportManager
import com.tencent.ep.transfer.transport.impl.ConnectionListener
import com.tencent.ep.transfer.transport.impl.webrtc.IceCandidate
import com.tencent.ep.transfer.transport.impl.webrtc.InternalSignalingListener
import com.tencent.ep.transfer.transport.impl.webrtc.SdpType
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnectionFactory
import com.tencent.ep.transfer.util.KopiaPathMapper
import java.io.File
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.PeerConnection

/**
 * The account fields and token go straight into the SignalingClient. The triple accountId,
 * accountType and clientGuid is also the key for stale-instance cleanup in init. The token is
 * logged only as its first 8 characters.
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
                /**
                 * Two seconds, the same span as the default delay of
                 * disconnectDeviceAfterControlOperation.
                 */
                private const val CONTROL_OPERATION_DISCONNECT_DELAY_MS = 2_000L

                /** 本地网络变更防抖间隔（ms） */
                private const val LOCAL_NETWORK_CHANGE_MIN_INTERVAL_MS = 3_000L

                /** 控制指令请求的默认回复等待超时（ms）*/
                private const val REPLY_TIMEOUT_MS = 30_000L

                private const val TAG = "TransferManager"

                /**
                 * WebRTC PeerConnection creation handler
                 * Parameters: (rtcConfig, observer) -> PeerConnection?
                 */
                internal var peerConnectionCreator: ((Any?, Any?) -> Any?)? = null

                /**
                 * These are lower-case extensions that send a deleted file to the MediaStore image
                 * table as well. deleteRealFileAndMediaStoreEntry lower-cases the extension with
                 * Locale.ROOT before testing it, so "IMG.JPG" matches "jpg".
                 */
                private val MEDIA_IMAGE_EXTENSIONS = setOf(
                        "jpg", "jpeg", "jpe", "png", "heic", "heif", "webp", "gif", "bmp", "wbmp", "dng"
                )
                /**
                 * These extensions send a deleted file to the MediaStore video table. A file whose
                 * extension is in neither set skips MediaStore and is only deleted on disk.
                 */
                private val MEDIA_VIDEO_EXTENSIONS = setOf(
                        "mp4", "mov", "m4v", "3gp", "3gpp", "mkv", "avi", "webm", "ts", "mts", "m2ts"
                )

                /**
                 * This counter is only ever incremented, so instance ids are unique within the
                 * process and follow creation order: the first instance is #1, the second #2, and
                 * so on.
                 */
                private val INSTANCE_SEQ = AtomicInteger(0)
                /**
                 * Incremented when an instance is built and decremented once in disconnect. The
                 * compareAndSet there stops repeated disconnects from counting twice.
                 */
                internal val INSTANCE_LIVE = AtomicInteger(0)

                /** 当前存活（未 disconnect）的所有实例，用于清理同账号同 clientGuid 的旧实例 */
                private val LIVE_INSTANCES: MutableSet<TransferManager> =
                        Collections.newSetFromMap(ConcurrentHashMap<TransferManager, Boolean>())

                /**
                 * Snapshot of currently live TransferManager instances.
                 */
                @JvmStatic
                fun snapshotLiveTransferManagers(): String {
                        // toList copies the concurrent set first, so instances that are added or
                        // removed while the string is being built do not disturb the iteration.
                        // The output looks like "[TransferManager#3{token=<first 8 chars>...,
                        // ageMs=5000}]".
                        return LIVE_INSTANCES.toList().joinToString(prefix = "[", postfix = "]") { instance ->
                                instance.describeLiveInstance()
                        }
                }

                /**
                 * Create PeerConnection for WebRTC transport layer
                 * Uses [peerConnectionCreator]; returns null if it is not set
                 */
                @JvmStatic
                fun createPeerConnection(
                        rtcConfig: PeerConnection.RTCConfiguration,
                        observer: PeerConnection.Observer
                ): PeerConnection? {
                        // The volatile-free var is read once into a local, so the null check and
                        // the invoke see the same value even if it is reassigned at the same time.
                        val creator = peerConnectionCreator
                        if (creator == null) {
                                TransferLog.e("TransferManager", "peerConnectionCreator is not set!")
                                return null
                        }
                        // The creator is typed as (Any?, Any?) -> Any?. If it returns something
                        // that is neither null nor a PeerConnection, this cast throws
                        // ClassCastException.
                        return creator.invoke(rtcConfig, observer) as PeerConnection?
                }
        }

        /**
         * Once setListener has run, this holds the ListenerGate that wraps the caller's listener,
         * not the listener itself. Every callback site uses listener?., so a null value silently
         * drops events.
         */
        internal var listener: TransferListener? = null
        /**
         * This is the current gate, kept so that the next setListener can deactivate it before
         * installing a replacement.
         */
        private var listenerGate: ListenerGate? = null

        /**
         * This initializer runs first among the instance properties. It takes the next sequence
         * number and bumps the live count, then logs with a stack trace so the creator of each
         * instance can be found in logs.
         */
        internal val instanceId: Int = INSTANCE_SEQ.incrementAndGet().also { seq ->
                INSTANCE_LIVE.incrementAndGet()
                TransferLog.w(
                        TAG,
                        "🆕 TransferManager#$seq created (totalCreated=$seq, alive=${INSTANCE_LIVE.get()}, accountId=$accountId, clientGuid=$clientGuid, token=${token.take(8)}...)",
                        Throwable("TransferManager<init> stacktrace")
                )
        }
        /**
         * This is the per-instance tag, for example "TransferManager#3". Some methods still log
         * under the plain class TAG instead.
         */
        internal val LOG_TAG = "TransferManager#$instanceId"
        /**
         * elapsedRealtime is monotonic and keeps counting through deep sleep. The age shown by
         * describeLiveInstance is therefore unaffected by wall-clock changes.
         */
        internal val createdAtMs = SystemClock.elapsedRealtime()
        /**
         * Set once by disconnect. Entry points that check it return early, and the connection
         * paths read it inside connectionStateLock.
         */
        internal val disconnected = AtomicBoolean(false)
        /**
         * This must be declared before webRTCFactory, because constructing SignalingAdapter there
         * calls signalingClient.setInternalListener.
         */
        internal val signalingClient = SignalingClient(context, serverUrl, accountId, accountType, clientGuid, token, pruCode)
        internal val protocolManager = ControlProtocolManager()
        /**
         * For each device and message id, this remembers which channel (WSS or WEBRTC) a control
         * request came in on. It also caches the reply bytes, so duplicates and replies use the
         * right channel.
         */
        private val controlChannelTracker = ControlChannelTracker()
        private val fileHandler = FileTransferHandler()
        /**
         * The SupervisorJob keeps one failing child coroutine from cancelling its siblings.
         * disconnect cancels the whole scope, which also aborts pending deferred disconnects and
         * queued sends.
         */
        internal val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        /**
         * Maps a device id to the generation of its latest scheduled deferred disconnect. Only the
         * coroutine holding the matching generation may act on it.
         */
        private val deferredControlDisconnects = ConcurrentHashMap<String, Long>()
        /**
         * This counter is incremented for every schedule, so each deferred disconnect gets a
         * distinct generation even for the same device.
         */
        private val deferredControlDisconnectSeq = AtomicLong(0L)
        /**
         * Devices whose WebRTC link was closed by a deferred control disconnect. Each entry is
         * cleared by the first consumeControlOperationDisconnect for that device.
         */
        private val completedControlDisconnects = ConcurrentHashMap<String, Boolean>()
        internal val transportManager = TransportManager()
        /**
         * This value is volatile because it is written by setWebRtcEnabled and read from IO
         * coroutines. It gates only outbound connectDevice; incoming requests do not check it.
         */
        @Volatile
        internal var webRtcOutboundEnabled = true
        /**
         * The device manager shares this instance's scope, so its coroutines are cancelled by
         * disconnect too.
         */
        internal val deviceManager = DeviceManager(context, scope)
        /**
         * This map is keyed by backupId, not deviceId. It holds the wall-clock time of the last
         * progress message actually sent for that backup.
         */
        private val lastBackupProgressTime = ConcurrentHashMap<String, Long>()
        /**
         * At most one non-forced progress message per backup per 100 ms.
         */
        private val BACKUP_PROGRESS_MIN_INTERVAL = 100L
        /**
         * Holds an elapsedRealtime-style timestamp of the last handled local network change. It
         * starts at 0, so the first change is never suppressed by the interval.
         */
        internal val lastLocalNetworkChangeAtMs = AtomicLong(0L)
        /**
         * The same lock object is handed to every ListenerGate. Swapping listeners and dispatching
         * callbacks therefore serialize against each other.
         */
        private val listenerDispatchLock = Any()
        /**
         * Creating SignalingAdapter registers it with signalingClient as the internal listener, so
         * WebRTC signaling traffic starts flowing to the factory from here on.
         */
        internal val webRTCFactory = WebRTCConnectionFactory(context, SignalingAdapter())

        /**
         * The steps run in order: wire the device provider, attach the signaling listener and
         * connection-request hook, install the protocol handler and reachability listener, and
         * only then evict older instances. A stale instance's disconnect therefore cannot reach a
         * half-wired manager.
         */
        init {
                // Each time the signaling client asks for the local device, the provider refreshes
                // it first, so reports carry current IPs rather than those captured at
                // construction.
                signalingClient.freshLocalDeviceProvider = {
                        deviceManager.refreshLocalDevice()
                        deviceManager.getLocalDevice()
                }
                // After this call, server events reach TransferManagerSignalingListener, which
                // holds a reference to this instance.
                setupSignalingListener()
                // Incoming connection requests from the factory come back here.
                // handleConnectionRequest then decides whether to reject or accept.
                webRTCFactory.setOnConnectionRequest { fromDeviceId ->
                        handleConnectionRequest(fromDeviceId)
                }
                // From now on, every decoded control message is dispatched through
                // ProtocolHandler, which calls back into this instance.
                setupProtocolHandler()
                // Reachability changes are forwarded to the listener only while the instance is
                // alive. After disconnect they are dropped here, even if the device manager still
                // reports.
                deviceManager.setReachabilityListener(object : DeviceManager.ReachabilityListener {
                        override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
                                if (disconnected.get()) {
                                        return
                                }
                                listener?.onDeviceReachabilityChanged(deviceId, reachableIp)
                        }
                })

                // 同账号同 clientGuid 只保留最新实例，旧实例主动断开
                LIVE_INSTANCES.add(this)
                // The whole scan is wrapped, so a failure while evicting old instances is logged
                // and never makes construction throw.
                try {
                        // This instance is added before filtering and excluded by identity. filter
                        // returns a new list, so when the stale instances' disconnect removes them
                        // from the set during the loop, the iteration is not affected.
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
                                // Each stale instance gets its own try, so one failing disconnect
                                // does not stop the rest from being evicted.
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

        /**
         * This and the properties after it are declared below the init block. Kotlin initializes
         * them only after init has finished, so anything run synchronously from init must not
         * touch them.
         */
        internal val connectingDevices = ConnectionAttemptRegistry()
        /**
         * Holds the elapsedRealtime value at which each device's WebRTC link came up.
         * disconnectDevice removes it to compute the reported connection duration.
         */
        internal val rtcConnectedAtMs = ConcurrentHashMap<String, Long>()
        /**
         * Guards attempt registration, session cleanup and connection removal as one unit per
         * caller. Checks and changes of connection state should stay inside it.
         */
        internal val connectionStateLock = Any()
        /**
         * This property is lateinit, so reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var myDeviceId: String

        fun getLocalDevice(): DeviceInfo = deviceManager.getLocalDevice()

        /**
         * One line for the live-instance snapshot: instance id, the first 8 token characters and
         * the age on elapsedRealtime.
         */
        internal fun describeLiveInstance(): String =
                "TransferManager#$instanceId{token=${token.take(8)}..., ageMs=${SystemClock.elapsedRealtime() - createdAtMs}}"

        /**
         * Delegates to the device manager. Unlike refreshLocalDeviceAndReport, it never re-sends
         * device info to the server.
         */
        fun refreshLocalDevice() {
                deviceManager.refreshLocalDevice()
                TransferLog.d(TAG, "LocalDevice refreshed")
        }

        /**
         * The IP list is read before and after the refresh. Only when the two differ does it call
         * reportDeviceInfo, so repeated calls on a stable network cause no server traffic.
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
         * Refused after disconnect. Otherwise it starts the LAN probe responder, tags the reason
         * for the signaling log, and connects with the current local device.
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
                // The responder is started before signaling connects. Peers that learn of this
                // device from the server can then probe it at once.
                deviceManager.startProbeResponder()
                signalingClient.markConnectReason("app-layer:TransferManager.connect")
                signalingClient.connect(getLocalDevice())
        }

        /**
         * Same sequence as connect, but it also resets the signaling client's reconnect budget and
         * tags the reason with the "force:" prefix.
         */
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
                // The budget is reset before connecting, so a forced reconnect still proceeds
                // after automatic retries have been used up.
                signalingClient.resetReconnectBudget()
                signalingClient.markConnectReason("force:$reason")
                signalingClient.connect(getLocalDevice())
        }

        /**
         * Ignored after disconnect. Otherwise a null provider is passed through as well.
         */
        fun setSignalingTokenProvider(provider: (() -> String)?) {
                if (disconnected.get()) {
                        TransferLog.w(LOG_TAG, "setSignalingTokenProvider ignored: TransferManager is already disconnected")
                        return
                }
                signalingClient.setTokenProvider(provider)
        }

        /**
         * The refresher receives a () -> Unit argument. How SignalingClient uses it is decided in
         * SignalingClient.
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

        /**
         * If reading the connected devices throws, the count falls back to 0 so that dumping state
         * never fails. The result looks like "TransferManager{signaling=..., connectingDevices=1,
         * webrtcConnected=2(a,b)}".
         */
        fun dumpState(): String {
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

        /**
         * Tears the instance down exactly once. After this, it is out of the live set and its
         * coroutines are cancelled, every WebRTC link is closed with listener notification, and
         * signaling is detached and disconnected.
         */
        fun disconnect() {
                // Only the first caller wins the compareAndSet, so the shutdown steps and the
                // live-count decrement run once even under concurrent calls.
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
                // The scope is cancelled first. Deferred disconnects, queued sends and
                // accept/connect coroutines then stop before the connections they would touch are
                // closed.
                scope.coroutineContext.cancel()
                // This decrement pairs with the increment in the instanceId initializer. The CAS
                // above keeps it to one per instance.
                INSTANCE_LIVE.decrementAndGet()
                LIVE_INSTANCES.remove(this)
                deviceManager.stopProbeResponder()
                protocolManager.clearPendingRequests()
                controlChannelTracker.clear()
                // Attempts are cleared and signaling sessions dropped under the same lock that
                // connectDevice and acceptConnection use. An attempt therefore cannot slip in
                // between the two steps.
                synchronized(connectionStateLock) {
                        connectingDevices.clear()
                        webRTCFactory.cleanupAllSessions()
                }
                // Each device goes through disconnectDevice with notifyListener = true, so the
                // listener still hears onDeviceDisconnected for every link that was open.
                for (deviceId in transportManager.getConnectedWebRTCDevices()) {
                        disconnectDevice(deviceId)
                }
                // Runs after the per-device pass, so any connection it did not remove is still
                // dropped from the transport manager.
                transportManager.clearWebRTCConnections()
                // A fresh IO scope is used because this instance's own scope was cancelled above,
                // and a launch there would not run.
                CoroutineScope(Dispatchers.IO).launch {
                        transportManager.cleanup()
                }
                // The signaling listeners are set to null before the socket is disconnected.
                // Events raised during shutdown then no longer reach this instance.
                deviceManager.clear()
                signalingClient.setListener(null)
                signalingClient.setInternalListener(null)
                signalingClient.disconnect()
        }

        fun isServerConnected(): Boolean = signalingClient.isConnected()

        fun isNetworkAvailable(): Boolean = signalingClient.hasNetwork()

        /**
         * An empty alias is logged as "(none)" but forwarded to bindRequest as the empty string.
         */
        fun bindPC(pcPeerID: String, deviceAlias: String = "") {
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

        /**
         * This only removes the device from the device manager's list. Any WebRTC link to it is
         * left open.
         */
        fun removeDeviceImmediately(deviceId: String) {
                TransferLog.i(TAG, "removeDeviceImmediately: $deviceId")
                deviceManager.removeDevice(deviceId)
        }

        fun getBindings(): List<BindingInfo> = signalingClient.getBindings()

        /**
         * Every field, null included, is forwarded to SignalingClient.modifyConfig as given. How
         * null is interpreted is decided there.
         */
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
         * Returns early when the value is unchanged, so repeated calls neither log nor clear
         * attempts.
         */
        fun setWebRtcEnabled(enabled: Boolean) {
                if (webRtcOutboundEnabled == enabled) {
                        return
                }
                webRtcOutboundEnabled = enabled
                TransferLog.i(TAG, "setWebRtcEnabled(outbound): enabled=$enabled")
                // Turning outbound WebRTC off clears the attempt registry under the state lock.
                // Attempts already begun no longer show as connecting.
                if (!enabled) {
                        synchronized(connectionStateLock) {
                                connectingDevices.clear()
                        }
                }
        }

        fun isWebRtcEnabled(): Boolean = webRtcOutboundEnabled

        /**
         * This starts an outbound WebRTC connection. It refuses when outbound is disabled, when
         * the instance is disconnected or when the device is already connected. Otherwise it
         * registers an attempt and continues on an IO coroutine with that attempt id.
         */
        fun connectDevice(deviceId: String) {
                if (!webRtcOutboundEnabled) {
                        TransferLog.i(TAG, "connectDevice ignored: WebRTC outbound disabled, device=${deviceId.take(8)}")
                        return
                }
                // 已断开或已连接时不再发起；否则登记一次连接尝试
                val attemptId: Long? = synchronized(connectionStateLock) {
                        // The disconnected and connected checks and begin() run inside one
                        // synchronized block. Two concurrent calls for the same device cannot both
                        // start from a state both saw as free.
                        if (disconnected.get() || transportManager.isWebRTCConnected(deviceId)) {
                                null
                        } else {
                                connectingDevices.begin(deviceId)
                        }
                }
                // A null result means the block chose not to start an attempt. The log then
                // records which condition applied.
                if (attemptId == null) {
                        TransferLog.w(
                                TAG,
                                "connectDevice skipped: disconnected=${disconnected.get()}, connected=${transportManager.isWebRTCConnected(deviceId)}, connecting=${connectingDevices.isConnecting(deviceId)}, device=$deviceId"
                        )
                        return
                }
                // The connection work runs off the caller's thread. Because it runs in the
                // instance scope, disconnect cancels it.
                scope.launch(Dispatchers.IO) {
                        connectWebRtcDevice(deviceId, attemptId)
                }
        }

        /**
         * 主动断开与指定设备的连接。
         */
        public fun disconnectDevice(deviceId: String) {
                // The public form always notifies the listener.
                disconnectDevice(deviceId, notifyListener = true)
        }

        /**
         * Removing the entry makes the sleeping coroutine's remove(deviceId, generation) fail, so
         * it ends without disconnecting. A blank id is ignored.
         */
        fun cancelDeferredControlDisconnect(deviceId: String, reason: String) {
                if (deviceId.isBlank()) return
                val generation = deferredControlDisconnects.remove(deviceId)
                if (generation != null) {
                        TransferLog.i("TransferManager", "🔌 取消控制操作延迟断开: device=${deviceId.take(8)} reason=$reason generation=$generation")
                }
        }

        /**
         * Returns true at most once per completed deferred disconnect, because remove clears the
         * flag. It returns false for a device that was disconnected by any other path.
         */
        fun consumeControlOperationDisconnect(deviceId: String): Boolean {
                return completedControlDisconnects.remove(deviceId) == true
        }

        /**
         * This schedules closing the WebRTC link after a control exchange. The newest schedule
         * wins: for example, generation 5 at t=0 and generation 6 at t=1s means the first
         * coroutine finds 6 in the map at t=2s and exits, and the second disconnects at t=3s. A
         * blank id is ignored.
         */
        fun disconnectDeviceAfterControlOperation(deviceId: String, reason: String, delayMs: Long = 2_000L) {
                if (deviceId.isBlank()) return
                // The generation is taken before the map write, and the map keeps only the latest
                // value, so an older coroutine cannot remove a newer schedule.
                val generation = deferredControlDisconnectSeq.incrementAndGet()
                deferredControlDisconnects[deviceId] = generation
                TransferLog.i(
                        "TransferManager",
                        "🔌 安排控制操作完成后断开: device=${deviceId.take(8)} reason=$reason delayMs=$delayMs generation=$generation"
                )
                scope.launch(Dispatchers.IO) {
                        // Negative delays are clamped to 0, so the disconnect check runs at once.
                        delay(delayMs.coerceAtLeast(0L))
                        // The two-argument remove succeeds only if the map still holds this exact
                        // generation. A cancel, a newer schedule or an intervening
                        // disconnectDevice all make it fail.
                        if (!deferredControlDisconnects.remove(deviceId, generation)) {
                                TransferLog.d("TransferManager", "🔌 延迟断开已失效: device=${deviceId.take(8)} generation=$generation")
                                return@launch
                        }
                        // If the link dropped during the delay, nothing is closed and the
                        // completion flag is not set.
                        if (!transportManager.isWebRTCConnected(deviceId)) {
                                TransferLog.d("TransferManager", "🔌 延迟断开跳过，设备已断开: ${deviceId.take(8)}")
                                return@launch
                        }
                        TransferLog.i("TransferManager", "🔌 控制操作已结束，主动断开 WebRTC: device=${deviceId.take(8)} reason=$reason")
                        // The flag is set before disconnecting. A listener that receives
                        // onDeviceDisconnected during the call can already see, through
                        // consumeControlOperationDisconnect, that this path caused it.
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
                // Any explicit disconnect also cancels a pending deferred one, so the deferred
                // coroutine will not fire later against a newer connection.
                deferredControlDisconnects.remove(deviceId)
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
                                // The entry is removed only if the stored connection is still the
                                // one just read, and the result says whether this call removed it.
                                // If another path has stored a different connection, that one is
                                // left alone.
                                transportManager.removeWebRTCConnectionIfCurrent(deviceId, rtcConnection)
                        } else {
                                // No stored connection: the call still clears the slot, and
                                // removed stays false. The listener is nevertheless notified below
                                // because rtcConn is null.
                                transportManager.removeWebRTCConnection(deviceId)
                                false
                        }

                        // The connection and the flag leave the lock together. Closing, reporting
                        // and notifying happen outside it, so slow close calls do not block other
                        // state changes.
                        Pair(rtcConnection, removed)
                }

                // 5. 只有当连接没有被替换时才更新状态（在 synchronized 块外执行）
                if (actuallyRemoved) {
                        // Duration is measured from the recorded connect time on the monotonic
                        // clock. If no time was recorded it is 0. For example, connected at 10,000
                        // ms and disconnected at 70,000 ms reports 60,000.
                        val connectedAt = rtcConnectedAtMs.remove(deviceId)
                        val durationMs = if (connectedAt != null) {
                                SystemClock.elapsedRealtime() - connectedAt
                        } else {
                                0L
                        }
                        // Only the call that actually removed the connection reports a disconnect,
                        // so one link produces at most one disconnected event.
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
                        // This fires when this call removed the connection, or when there was none
                        // to remove. When the stored connection had already been replaced, the
                        // listener is not told, so it does not treat the new link as gone.
                        listener?.onDeviceDisconnected(deviceId)
                }
        }

        fun isDeviceConnected(deviceId: String): Boolean {
                return transportManager.isWebRTCConnected(deviceId)
        }

        /**
         * True only when the tracker recorded this request as having arrived over the signaling
         * WebSocket. An unknown id gives false.
         */
        fun isWssControlRequest(deviceId: String, messageId: String): Boolean {
                return controlChannelTracker.origin(deviceId, messageId) == ControlChannel.WSS
        }

        /**
         * This is computed on every read from the transport manager, not stored.
         */
        val connectedDeviceIds: Set<String>
                get() = transportManager.getConnectedWebRTCDevices()

        /**
         * Returns nothing. The request goes through the factory's adapter to
         * signalingClient.getAesKey, and a JSONException from there propagates to the caller.
         */
        @Throws(JSONException::class)
        fun getAesKey(password: String) {
                webRTCFactory.getAesKey(password)
        }

        /**
         * When the device is not connected, the caller is told through listener.onError, not an
         * exception, and nothing is sent.
         */
        fun send(deviceId: String, data: ByteArray) {
                if (!transportManager.isWebRTCConnected(deviceId)) {
                        listener?.onError("设备未连接: $deviceId")
                        return
                }

                sendInBackground(deviceId, data)
        }

        /**
         * Each connected device goes through send, so a device that drops mid-loop is reported
         * through onError and not sent to.
         */
        fun broadcast(data: ByteArray) {
                transportManager.getConnectedWebRTCDevices().forEach { deviceId ->
                        send(deviceId, data)
                }
        }

        /**
         * force is passed straight to the device manager, which decides whether to bypass any
         * recent result.
         */
        @JvmOverloads
        fun refreshDeviceReachability(deviceId: String, force: Boolean = false) {
                deviceManager.refreshDeviceReachability(deviceId, force)
        }

        @JvmOverloads
        fun refreshAllDevicesReachability(force: Boolean = false) {
                deviceManager.refreshAllDevicesReachability(force)
        }

        /**
         * After disconnect a non-null listener is refused, but null is still accepted so callers
         * can clear it. Under the dispatch lock, the old gate is deactivated before the new one is
         * installed, so the old listener gets no callbacks once this returns.
         */
        fun setListener(listener: TransferListener?) {
                if (disconnected.get() && listener != null) {
                        TransferLog.w(LOG_TAG, "setListener ignored: TransferManager is already disconnected")
                        return
                }
                synchronized(listenerDispatchLock) {
                        // deactivate takes the same lock that dispatch holds during a callback.
                        // Because this block already holds it, any callback in progress on another
                        // thread has finished before the swap.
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
                // The file handler's result is re-typed from TransferResult<out Unit> to
                // TransferResult<Unit> by an unchecked cast. Nothing is copied.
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

        /**
         * This asks a connected device for a directory listing and suspends until the reply
         * arrives or timeoutMs passes. If the device is not connected it fails at once without
         * sending.
         */
        public suspend fun listRemoteFiles(
                deviceId: String,
                path: String = "",
                timeoutMs: Long = 30_000
        ): TransferResult<List<FileMeta>> {
                if (!transportManager.isWebRTCConnected(deviceId)) {
                        return TransferResult.failure(Exception("设备未连接: $deviceId"))
                }

                val message = protocolManager.createFileListMessage(path)
                // The pending reply is registered before the send, so a reply that arrives right
                // after the send has an entry to complete.
                val deferred = protocolManager.registerPendingRequest(message.id)

                val result = transportManager.sendViaWebRTC(deviceId, message.toBytes())

                // If the send fails, the pending entry is cancelled at once, so it does not wait
                // out the timeout.
                if (result.isFailure) {
                        protocolManager.cancelPendingRequest(message.id)
                        return TransferResult.failure(result.exceptionOrNull() ?: Exception("发送失败"))
                }

                try {
                        // withTimeout throws TimeoutCancellationException when the time runs out.
                        // The first catch turns that into a "request timed out" failure and drops
                        // the pending entry.
                        val reply = withTimeout(timeoutMs) {
                                deferred.await()
                        }
                        if (reply.success && reply.result != null) {
                                // A successful reply with no "files" array yields an empty list,
                                // not a failure. Each element must parse with FileMeta.fromJson,
                                // or the general catch returns the exception.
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
                signalingClient.setListener(TransferManagerSignalingListener(this))
        }

        /**
         * 处理连接请求
         */
        private fun handleConnectionRequest(fromDeviceId: String) {
                // A disconnected instance ignores requests without replying to the factory.
                if (disconnected.get()) return  // 防止已断开的实例处理消息

                val peerInfo = deviceManager.getDevice(fromDeviceId)

                // Connection state is sampled once here for the report. isDuplicate is true when
                // the device is connected or has an attempt registered.
                val webrtcConnected = transportManager.isWebRTCConnected(fromDeviceId)
                val isDuplicate = webrtcConnected || connectingDevices.isConnecting(fromDeviceId)
                TransferReport.report("tf_proto_rtc_connection_request_received", mapOf("dimension" to TransferEvents.dimOf(
                        "deviceId" to fromDeviceId.take(8),
                        "isDuplicate" to if (isDuplicate) "yes" else "no",
                        "existingAlive" to if (webrtcConnected) "yes" else "no"
                )))

                // Requests from devices the device manager does not know are rejected through the
                // factory. The report's reason field reads "no_listener".
                if (peerInfo == null) {
                        TransferLog.w("TransferManager", "[handleConnectionRequest] from unknown device: ${fromDeviceId.take(8)}..., deviceManager has ${deviceManager.getBindedDevices().size} devices, deviceIds=[${deviceManager.getBindedDevices().joinToString { it.deviceId.take(8) }}]")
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
                // Only an existing connection causes a rejection above. A request from a device
                // that is merely mid-attempt falls through to acceptConnection, which applies its
                // own checks.
                acceptConnection(fromDeviceId)
        }

        /**
         * 接受指定设备的连接（被动连接）
         */
        private fun acceptConnection(fromDeviceId: String) {
                // The start time is taken before any locking, so it is handed to
                // acceptWebRtcConnection including the time spent waiting.
                val acceptStartedAt = SystemClock.elapsedRealtime()
                // The same guarded check-and-begin as connectDevice. A disconnected instance or an
                // already connected device yields null and ends the accept.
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

                // The accept runs on an IO coroutine in the instance scope, so disconnect cancels
                // it.
                scope.launch(Dispatchers.IO) {
                        acceptWebRtcConnection(fromDeviceId, acceptStartedAt, attemptId)
                }
        }

        /**
         * Lets callers check whether a given connection object is still the one stored for the
         * device. It is false for every connection once the instance is disconnected.
         */
        internal fun isCurrentWebRtcConnection(deviceId: String, connection: WebRTCConnection): Boolean {
                return !disconnected.get() && transportManager.getWebRTCConnection(deviceId) == connection
        }

        /**
         * Only restore_request, file_delete and reply get their own labels; every other command is
         * reported as "unknown". replyCommand is filled only for ReplyMessage.
         */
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

        /**
         * True for restore and delete requests and for replies to those two commands. All other
         * messages count as not signaling-capable.
         */
        internal fun isSignalingControlMessage(message: ControlMessage): Boolean = when (message) {
                is RestoreRequestMessage, is FileDeleteMessage -> true
                is ReplyMessage -> message.replyCommand == ControlCommand.restore_request || message.replyCommand == ControlCommand.file_delete
                else -> false
        }

        /**
         * Replies go straight to the protocol manager to complete pending requests, with no
         * duplicate check. Requests are recorded with their channel first and are processed only
         * the first time their id is seen.
         */
        internal fun handleIncomingMigratedControl(fromDeviceId: String, message: ControlMessage, channel: ControlChannel) {
                if (message is ReplyMessage) {
                        protocolManager.handleMessage(fromDeviceId, message)
                        return
                }

                // The tracker records the arrival channel. A false return is treated as a repeat
                // of a message id already seen from this device.
                val registered = controlChannelTracker.register(fromDeviceId, message.id, channel)
                if (!registered) {
                        TransferLog.w(
                                "TransferManager",
                                "Ignoring duplicate ${message.command}: device=${fromDeviceId.take(8)}, id=${message.id}"
                        )
                        // For a repeat, the cached reply is re-sent on the channel of the repeat
                        // if one was cached. If the first copy has not been answered yet, nothing
                        // is sent.
                        controlChannelTracker.cachedReply(fromDeviceId, message.id)?.let { bytes ->
                                sendControlBytes(fromDeviceId, bytes, channel)
                        }
                        return
                }

                // Only first-seen requests reach the handler, so the deletion or restore behind
                // each id runs once.
                protocolManager.handleMessage(fromDeviceId, message)
        }

        /**
         * Answers a refused signaling request with PERMISSION_DENIED over WSS. Message types other
         * than delete and restore requests are dropped without a reply.
         */
        internal fun rejectSignalingControl(fromDeviceId: String, message: ControlMessage, reason: String) {
                val command = when (message) {
                        is FileDeleteMessage -> ControlCommand.file_delete
                        is RestoreRequestMessage -> ControlCommand.restore_request
                        else -> return
                }
                // The error reply carries the caller's reason text and echoes the request id, so
                // the peer's pending request completes instead of timing out.
                val reply = protocolManager.createErrorReply(message.id, command, ErrorCode.PERMISSION_DENIED, reason).toBytes()
                sendControlBytes(fromDeviceId, reply, ControlChannel.WSS)
        }

        /**
         * Sends already-encoded control bytes. Both branches are fire-and-forget and report
         * nothing back to the caller.
         */
        private fun sendControlBytes(deviceId: String, bytes: ByteArray, channel: ControlChannel) {
                when (channel) {
                        ControlChannel.WSS -> {
                                if (!signalingClient.isConnected()) {
                                        TransferLog.w("TransferManager", "WSS control send skipped: signaling disconnected")
                                        return
                                }
                                // The signaling client takes JSON, so the bytes are decoded as
                                // UTF-8 and parsed. If parsing fails, the message is silently
                                // dropped.
                                val json = runCatching { JSONObject(String(bytes, Charsets.UTF_8)) }.getOrNull() ?: return
                                signalingClient.sendMessage(deviceId, json)
                        }
                        ControlChannel.WEBRTC -> {
                                // The WebRTC send runs on an IO coroutine and its result is
                                // ignored, so a failed send is not logged here.
                                scope.launch(Dispatchers.IO) { transportManager.sendViaWebRTC(deviceId, bytes) }
                        }
                }
        }

        /**
         * Chooses the route for an outgoing control request. Devices that support signaling
         * control always use the signaling socket, even with a live WebRTC link. Other devices
         * need WebRTC.
         */
        internal suspend fun sendControlRequest(deviceId: String, message: ControlMessage): TransferResult<Unit> {
                val device = deviceManager.getDevice(deviceId)
                // A null device counts as not supporting signaling control, so unknown devices
                // take the WebRTC branch.
                if (device?.supportsSignalingControl == true) {
                        if (!signalingClient.isConnected()) {
                                return TransferResult.failure(Exception("信令未连接: $deviceId"))
                        }
                        signalingClient.sendMessage(deviceId, JSONObject(message.toJsonString()))
                        return TransferResult.success(Unit)
                }
                if (!transportManager.isWebRTCConnected(deviceId)) {
                        return TransferResult.failure(Exception("设备未连接: $deviceId"))
                }
                // The result of the WebRTC send is returned as is, so callers can cancel their
                // pending reply when it fails.
                return transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }

        /**
         * Replies go back on the channel the request came in on. If that is unknown, the channel
         * is chosen by fallbackControlChannel and the fallback is logged.
         */
        private fun sendTrackedReply(deviceId: String, replyTo: String, message: ReplyMessage) {
                val channel = controlChannelTracker.origin(deviceId, replyTo)
                val actualChannel = channel ?: fallbackControlChannel(deviceId).also {
                        TransferLog.w(
                                "TransferManager",
                                "Control reply channel unknown, falling back to $it: device=${deviceId.take(8)}, id=$replyTo"
                        )
                }
                val bytes = message.toBytes()
                // The bytes are cached before sending. A repeated request then gets exactly this
                // reply through handleIncomingMigratedControl, even if this send is lost.
                controlChannelTracker.cacheReply(deviceId, replyTo, bytes)
                sendControlBytes(deviceId, bytes, actualChannel)
        }

        /**
         * WSS only when the device supports signaling control and signaling is connected at this
         * moment; otherwise WEBRTC.
         */
        private fun fallbackControlChannel(deviceId: String): ControlChannel {
                val device = deviceManager.getDevice(deviceId)
                return if (device?.supportsSignalingControl == true && signalingClient.isConnected()) {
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
                // A new TransferManagerConnectionListener is bound to this exact connection
                // object. Events it raises can therefore be checked with isCurrentWebRtcConnection
                // against later replacements.
                connection.start(TransferManagerConnectionListener(this, deviceId, connection))
        }

        /**
         * 设置协议处理器
         */
        private fun setupProtocolHandler() {
                protocolManager.setMessageHandler(ProtocolHandler(this))
        }

        // ==================== 文件元数据辅助方法 ====================

        private fun computeMd5(file: File): String {
                // Streams the file in 8 KiB blocks, so memory use does not grow with file size.
                // Any failure, such as a missing file or a permission error, is logged and yields
                // "", not an exception.
                return try {
                        val md = MessageDigest.getInstance("MD5")
                        file.inputStream().use { input ->
                                val buffer = ByteArray(8192)
                                var read: Int
                                while (input.read(buffer).also { read = it } != -1) {
                                        md.update(buffer, 0, read)
                                }
                        }
                        // Each byte becomes two lower-case hex digits, so a successful digest is
                        // always 32 characters long.
                        md.digest().joinToString("") { "%02x".format(it) }
                } catch (e: Throwable) {
                        TransferLog.w("TransferManager", "computeMd5 failed for ${file.absolutePath}: ${e.message}")
                        ""
                }
        }

        /**
         * The type comes from the MIME type of the last extension. For example, "IMG.JPG" gives
         * "jpg", then image/jpeg, then IMAGE. A name without a dot is OTHER, and so is an
         * extension MimeTypeMap does not know.
         */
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

        /**
         * Answers a metadata request by resolving each virtual path through the path mapper's
         * resolveRealFile. Each existing file is hashed in full, so a long path list makes the
         * reply proportionally slower.
         */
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
                                        type = getTypeName(realFile),
                                        mtime = realFile.lastModified()
                                )
                        } else {
                                // For a missing or unresolvable path, the name is the last '/'
                                // segment, or the whole path when there is no slash. Its type is
                                // guessed from that name alone.
                                val name = path.substringAfterLast('/')
                                FileMeta(
                                        path = path,
                                        exists = false,
                                        size = 0L,
                                        md5 = "",
                                        name = name,
                                        type = getTypeName(File(name)),
                                        mtime = 0L
                                )
                        }
                }
                // The reply is sent before the listener hears of the request, so the peer never
                // waits on app code.
                replyFileMeta(fromDeviceId, message.id, metadata)
                TransferLog.i("TransferManager", "Auto replied file meta: ${metadata.size} files")
                // The listener runs on a separate Default coroutine. A slow or failing listener
                // does not delay this handler or affect the reply already sent.
                scope.launch(Dispatchers.Default) {
                        listener?.onFileMetaRequest(fromDeviceId, paths, metadata)
                }
        }

        /**
         * 处理文件删除请求（自动回复）
         */
        internal suspend fun handleFileDeleteRequest(
                fromDeviceId: String,
                message: FileDeleteMessage
        ) {
                // Deletes each requested path, replies with per-path results on the request's
                // channel, and then notifies the listener. When the request came over WebRTC, it
                // also schedules the link to close 2 s later.
                val paths = message.paths

                // 对每个路径执行删除操作
                val deleteResults = mutableListOf<DeleteResult>()
                // deleteRealFileAndMediaStoreEntry appends to this list the MediaStore URIs whose
                // deletion needs user consent.
                val deletedUris = mutableListOf<android.net.Uri>()

                for (path in paths) {
                        val realFile = KopiaPathMapper.resolveRealFile(path)

                        val deleteResult = when {
                                realFile == null -> {
                                        TransferResult.failure(Exception("路径无效: $path"))
                                }

                                // A path that no longer exists counts as deleted. Repeating a
                                // delete request therefore reports success, not failure.
                                !realFile.exists() -> {
                                        // 文件不存在，视为删除成功
                                        TransferResult.success(Unit)
                                }

                                else -> {
                                        // The delete runs synchronously, so deletedUris is
                                        // complete before it is read in the listener coroutine
                                        // below.
                                        deleteRealFileAndMediaStoreEntry(
                                                realFile = realFile,
                                                pendingPermissionUris = deletedUris
                                        )
                                }
                        }

                        TransferLog.i("TransferManager", "delete file:$path result:${deleteResult.isSuccess}")

                        // A failed entry carries the exception message or the SDK-specific hint
                        // text. A null path and a denied delete are both reported through
                        // success=false.
                        deleteResults.add(
                                DeleteResult(
                                        path = path,
                                        success = deleteResult.isSuccess,
                                        message = if (deleteResult.isSuccess) "删除成功"
                                        else deleteResult.exceptionOrNull()?.message ?: fileDeleteFailureMessage()
                                )
                        )
                }

                // 自动回复删除结果
                val replyMessage = protocolManager.createFileDeleteReply(
                        replyTo = message.id,
                        results = deleteResults
                )
                // The channel is looked up only to decide about the deferred disconnect. If it is
                // unknown it is taken as WEBRTC, so an untracked request also leads to a
                // disconnect.
                val channel = controlChannelTracker.origin(fromDeviceId, message.id)
                        ?: ControlChannel.WEBRTC
                // The reply goes through the tracker. A repeated request gets these same bytes,
                // and the route follows the arrival channel or the fallback.
                sendTrackedReply(fromDeviceId, message.id, replyMessage)

                TransferLog.i("TransferManager", "Auto replied file delete: ${deleteResults.size} files via $channel")

                // 通知监听器
                scope.launch(Dispatchers.IO) {
                        // The listener hears the results first, then the consent-needing URIs, if
                        // there were any. toList hands it a separate list.
                        listener?.onFileDeleteRequest(fromDeviceId, paths, deleteResults)
                        if (deletedUris.isNotEmpty()) {
                                listener?.onMediaDeletePermissionRequired(deletedUris.toList())
                        }
                }
                // Only WebRTC-delivered deletes lead to a disconnect, using the default 2 s delay.
                // Requests that came over WSS leave any WebRTC link untouched.
                if (channel == ControlChannel.WEBRTC) {
                        disconnectDeviceAfterControlOperation(fromDeviceId, "file_delete_done")
                }
        }

        /**
         * 删除物理文件，并补删图片/视频的 MediaStore 索引记录。
         */
        private fun deleteRealFileAndMediaStoreEntry(
                realFile: File,
                pendingPermissionUris: MutableList<android.net.Uri>? = null
        ): TransferResult<Unit> {
                // Media files are first removed from MediaStore, then deleted on disk. Errors on
                // either path are caught and logged, never thrown.
                val realPath = realFile.absolutePath
                val ext = realFile.extension.lowercase(Locale.ROOT)
                val isImage = ext in MEDIA_IMAGE_EXTENSIONS
                val isVideo = ext in MEDIA_VIDEO_EXTENSIONS
                // A throw from the MediaStore step counts as "not deleted there", and the disk
                // delete still runs.
                val deletedFromMediaStore = try {
                        if (isImage || isVideo) {
                                tryDeleteFromMediaStore(realFile, isImage, pendingPermissionUris)
                        } else {
                                false
                        }
                } catch (t: Throwable) {
                        TransferLog.w(LOG_TAG, "⚠️ MediaStore 删除流程异常: $realPath, err=${t.javaClass.simpleName}: ${t.message}")
                        false
                }

                var fileDeleteError: String? = null
                // File.delete returning false and throwing are both treated as not deleted. Only a
                // thrown error leaves a message for the log.
                val deletedOnDisk = runCatching {
                        realFile.delete()
                }.getOrElse { t ->
                        fileDeleteError = t.message
                        false
                }
                // Either path is enough for success. For example, a photo whose index row was
                // removed still succeeds even if File.delete then returns false because the file
                // is already gone.
                if (deletedFromMediaStore || deletedOnDisk) {
                        TransferLog.i(
                                LOG_TAG,
                                "✅ 已删除: $realPath (mediaStore=$deletedFromMediaStore, file=$deletedOnDisk)"
                        )
                        return TransferResult.success(Unit)
                }

                val friendlyMessage = fileDeleteFailureMessage()
                TransferLog.w(LOG_TAG, "❌ $friendlyMessage path=$realPath fileErr=$fileDeleteError sdk=${Build.VERSION.SDK_INT}")
                return TransferResult.failure(Exception(friendlyMessage))
        }

        /**
         * On Android 11 (R) and later, the text asks the user to grant file access. On earlier
         * versions it says this phone does not support deleting from the computer.
         */
        private fun fileDeleteFailureMessage(): String {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        "删除失败，请在手机端开启文件访问权限"
                } else {
                        "删除失败，此手机版本不支持电脑端删除"
                }
        }

        /**
         * 图片/视频删除时，额外从 MediaStore 抹除对应记录。
         * 需要用户授权的记录会加入 pendingPermissionUris。
         */
        private fun tryDeleteFromMediaStore(
                realFile: File,
                isImage: Boolean,
                pendingPermissionUris: MutableList<android.net.Uri>? = null
        ): Boolean {
                // Looks up MediaStore rows whose DATA column equals the file's absolute path, and
                // deletes each one by its id URI. It returns true if at least one row was removed.
                val contentUri = if (isImage) {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                val absolutePath = realFile.absolutePath
                val resolver = context.contentResolver
                val projection = arrayOf(MediaStore.MediaColumns._ID)
                // The match is on the exact absolute path string, so a row stored under a
                // different path form for the same file is not found.
                val selection = "${MediaStore.MediaColumns.DATA} = ?"
                val args = arrayOf(absolutePath)

                var deletedAny = false
                // query may return null, in which case nothing is deleted and the method returns
                // false (after the pre-Q scan below). use closes the cursor.
                resolver.query(contentUri, projection, selection, args, null)?.use { cursor ->
                        val idCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                        while (cursor.moveToNext()) {
                                val id = cursor.getLong(idCol)
                                val uri = android.net.Uri.withAppendedPath(contentUri, id.toString())
                                try {
                                        val count = resolver.delete(uri, null, null)
                                        if (count > 0) {
                                                deletedAny = true
                                                TransferLog.i(LOG_TAG, "🗂️ MediaStore 索引已移除: $uri")
                                        }
                                } catch (e: SecurityException) {
                                        // On Android 10 (Q) and later,
                                        // RecoverableSecurityException means the app may delete
                                        // the row once the user consents. Its URI is queued for
                                        // onMediaDeletePermissionRequired. Any other
                                        // SecurityException is only logged.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                                                e is android.app.RecoverableSecurityException
                                        ) {
                                                pendingPermissionUris?.add(uri)
                                                TransferLog.w(
                                                        LOG_TAG,
                                                        "⚠️ MediaStore.delete 需要用户授权 (RecoverableSecurityException): $uri"
                                                )
                                        } else {
                                                TransferLog.w(LOG_TAG, "⚠️ MediaStore.delete 被拒 (scoped storage): $uri, err=${e.message}")
                                        }
                                }
                        }
                }

                // 未能从 MediaStore 删除时再用 MediaScanner 兜底（尽力而为）
                if (!deletedAny && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Below Q, when no row was deleted, a scan of the path is requested so the
                        // index can notice the file is gone. This does not change the return
                        // value, and any error is swallowed.
                        runCatching {
                                android.media.MediaScannerConnection.scanFile(
                                        context,
                                        arrayOf(absolutePath),
                                        null,
                                        null
                                )
                        }
                }
                return deletedAny
        }

        /**
         * 处理文件拉取请求（自动回复）
         */
        internal suspend fun handleFilePullRequest(
                fromDeviceId: String,
                message: FilePullMessage
        ) {
                // Reports, for each path, whether it exists, its size, whether it is a file or a
                // directory, and its modification time. It replies first and then tells the
                // listener.
                val paths = message.paths

                // 检查每个文件是否存在
                val pullInfos = mutableListOf<FilePullInfo>()

                for (path in paths) {
                        val realFile = KopiaPathMapper.resolveRealFile(path)

                        // A directory is reported with type "directory" and its File.length(). A
                        // missing or unresolvable path is "file" with size 0 and time 0.
                        val pullInfo = if (realFile != null && realFile.exists()) {
                                FilePullInfo(
                                        path = path,
                                        exists = true,
                                        size = realFile.length(),
                                        type = if (realFile.isDirectory) "directory" else "file",
                                        modifiedTime = realFile.lastModified()
                                )
                        } else {
                                FilePullInfo(
                                        path = path,
                                        exists = false,
                                        size = 0L,
                                        type = "file",
                                        modifiedTime = 0L
                                )
                        }

                        pullInfos.add(pullInfo)
                }

                // 自动回复拉取信息
                replyFilePull(fromDeviceId, message.id, pullInfos)

                TransferLog.i("TransferManager", "Auto replied file pull: ${pullInfos.size} files")

                // 通知监听器
                scope.launch(Dispatchers.IO) {
                        listener?.onFilePullRequest(fromDeviceId, paths, pullInfos)
                }
        }

        /**
         * 处理文件列表请求（自动回复）
         */
        internal suspend fun handleFileListRequest(
                fromDeviceId: String,
                message: FileListMessage
        ) {
                // Lists one directory and replies with its entries. An unresolvable, missing or
                // non-directory path yields an empty list, not an error.
                val path = message.path

                // 空路径或 "/" 表示外部存储根目录
                val realDir = if (path.isNotEmpty() && path != "/") {
                        KopiaPathMapper.resolveRealFile(path)
                } else {
                        // An empty path or "/" means the external storage root, with no path
                        // mapping.
                        Environment.getExternalStorageDirectory()
                }

                // 列出目录内容：目录在前，按名称排序
                val files = if (realDir != null && realDir.exists() && realDir.isDirectory) {
                        // Directories come first, because false sorts before true for
                        // !isDirectory. Then entries are ordered by name, case-insensitively. If
                        // listFiles returns null (for example, no permission), the result is an
                        // empty listing.
                        val children = (realDir.listFiles() ?: arrayOf<File>()).sortedWith(
                                compareBy({ !it.isDirectory }, { it.name.lowercase(Locale.ROOT) })
                        )
                        // The prefix joins the request path to each child name: "DCIM" becomes
                        // "DCIM/a.jpg", "DCIM/" stays "DCIM/a.jpg", "" gives "a.jpg", and "/"
                        // gives "/a.jpg".
                        val prefix = if (path.isEmpty()) "" else if (path.endsWith("/")) path else "$path/"
                        children.map { child ->
                                FileMeta(
                                        prefix + child.name,
                                        true,
                                        if (child.isFile) child.length() else 0L,
                                        "",
                                        child.name,
                                        getTypeName(child),
                                        child.lastModified()
                                )
                        }
                } else {
                        TransferLog.w("TransferManager", "listDirectory: real dir not found, path=$path, realDir=$realDir")
                        emptyList()
                }

                // 自动回复文件列表
                replyFileList(fromDeviceId, message.id, files)

                TransferLog.i("TransferManager", "Auto replied file list: ${files.size} files in path: $path")
        }

        /**
         * 自动回复文件列表
         */
        internal suspend fun replyFileList(
                toDeviceId: String,
                messageId: String,
                files: List<FileMeta>
        ) {
                // This suspend overload always replies over WebRTC, not through the channel
                // tracker. A failed send is only logged.
                val replyMessage = protocolManager.createFileListReply(
                        replyTo = messageId,
                        files = files
                )
                        val messageBytes = replyMessage.toBytes()

                        val result = transportManager.sendViaWebRTC(toDeviceId, messageBytes)

                        if (result.isFailure) {
                                TransferLog.w("TransferManager", "Cannot reply file list: ${result.exceptionOrNull()?.message}")
                        }
        }

        /**
         * 处理收到的文件清单（SendFileListMessage），回复不接受
         */
        internal suspend fun handleReceivedFileList(
                fromDeviceId: String,
                message: SendFileListMessage
        ) {
                // This calls the non-suspend replyFileList with accepted = false, so every
                // incoming file list is declined.
                replyFileList(fromDeviceId, message.id, false)
        }

        /**
         * 根据MD5检查文件是否已存在（视为已缓存）
         */
        private fun checkFileExistsByMd5(fileId: String, md5: String): Boolean {
                // No MD5 check without a root directory. A null MD5 from the file handler, for
                // example for a missing file, also counts as not cached.
                if (!fileHandler.isRootDirectorySet()) return false
                val calculatedMd5 = fileHandler.calculateMd5(fileId)
                return calculatedMd5 != null && calculatedMd5 == md5
        }

        /**
         * Counts COMPLETE and ERROR states, replies with the totals, and then tells the listener
         * on IO.
         */
        suspend fun handleReceivedFileFinish(deviceId: String, message: SendFileFinishMessage) {
                val batchId = message.batchId
                val fileStates = message.fileStates
                val completedCount = fileStates.count { it.state == FileState.COMPLETE }
                val failedCount = fileStates.count { it.state == FileState.ERROR }
                // The size sums every state, failed and other states included. For example,
                // COMPLETE 10, COMPLETE 20 and ERROR 5 give completed=2, failed=1 and
                // totalSize=35.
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
                scope.launch(Dispatchers.IO) {
                        listener?.onFileFinishReceived(deviceId, batchId, fileStates, completedCount, failedCount, totalSize)
                }
        }

        suspend fun sendFile(
                deviceId: String,
                filePath: String,
                customName: String? = null
        ): TransferResult<String> {
                // Always returns this failure; these three send methods carry no file payload.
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
                // Sends a batch-finish notice over WebRTC and waits up to 30 s for the reply. A
                // failed send, a timeout and a bad reply all cancel the pending entry through the
                // single catch.
                if (!transportManager.isWebRTCConnected(deviceId)) {
                        return TransferResult.failure(Exception("设备未连接: $deviceId"))
                }

                val request = protocolManager.createSendFileFinishMessage(batchId, fileStates)
                // registerPendingRequest is called before the send, so a fast reply is not missed.
                val deferred = protocolManager.registerPendingRequest(request.id)
                return try {
                        transportManager.sendViaWebRTC(deviceId, request.toBytes()).getOrThrow()
                        // TimeoutCancellationException is a subclass of Exception, so a timeout
                        // lands in the catch below with the other failures.
                        val replyMessage = withTimeout(30000L) { deferred.await() }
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
                // Same request pattern as sendFileFinish, with a metadata query by MD5 list.
                if (!transportManager.isWebRTCConnected(deviceId)) {
                        return TransferResult.failure(Exception("设备未连接: $deviceId"))
                }

                val request = protocolManager.createFileMetaMessage(md5List)
                val deferred = protocolManager.registerPendingRequest(request.id)
                return try {
                        transportManager.sendViaWebRTC(deviceId, request.toBytes()).getOrThrow()
                        val replyMessage = withTimeout(30000L) { deferred.await() }
                        val resultJson = replyMessage?.result
                        if (replyMessage.success && resultJson != null) {
                                // getJSONArray throws if "metadata" is missing. That ends as a
                                // failure through the catch, not as an empty list.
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
                // Unlike its siblings, there is no WebRTC pre-check. sendControlRequest may route
                // over signaling, and its failure is rethrown by getOrThrow and caught below.
                val request = protocolManager.createFileDeleteMessage(md5List)
                val deferred = protocolManager.registerPendingRequest(request.id)
                return try {
                        // The pending reply is already registered, so the catch must cancel it
                        // whatever kind of send failure occurs.
                        sendControlRequest(deviceId, request).getOrThrow()
                        val replyMessage = withTimeout(30000L) { deferred.await() }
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

        // ==================== 上行数据（EP → Desktop） ====================

        // ---- ReplyMessage 推送（设备端处理完操作后的结果回调）----

        private fun sendReply(deviceId: String, message: ReplyMessage) {
                // Replies sent this way go only over WebRTC, and are silently dropped if the
                // device is not connected. The send result is not checked.
                if (!transportManager.isWebRTCConnected(deviceId)) return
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
                // The two transfer lists default to empty, so a plain accept or decline needs only
                // the flag.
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
                // The counts are forwarded unchanged. handleReceivedFileFinish derives them from
                // the received states.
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
                // Sent over WebRTC only, through sendReply, regardless of the channel the request
                // came in on.
                sendReply(deviceId, protocolManager.createFileMetaReply(replyTo, metadata))
        }

        fun replyFileDelete(deviceId: String, replyTo: String, results: List<DeleteResult>) {
                // Unlike the other replies here, this one goes through the channel tracker, so a
                // delete request from WSS is answered over WSS.
                sendTrackedReply(deviceId, replyTo, protocolManager.createFileDeleteReply(replyTo, results))
        }

        // ---- 拉取文件信息 (filepull) ----

        suspend fun pullFileInfo(deviceId: String, paths: List<String>): TransferResult<List<FilePullInfo>> {
                // Same request pattern as sendFileFinish, for file pull information, with the
                // reply's "files" array parsed by FilePullInfo.fromJson.
                if (!transportManager.isWebRTCConnected(deviceId)) {
                        return TransferResult.failure(Exception("设备未连接: $deviceId"))
                }
                val message = protocolManager.createFilePullMessage(paths)
                val deferred = protocolManager.registerPendingRequest(message.id)
                return try {
                        transportManager.sendViaWebRTC(deviceId, message.toBytes()).getOrThrow()
                        // 等待对端回复，最多 30 秒
                        val reply = withTimeout(30000L) { deferred.await() }
                        if (reply.success && reply.result != null) {
                                // getJSONArray throws when "files" is missing, which the catch
                                // turns into a failure.
                                val filesArray = reply.result.getJSONArray("files")
                                val files = (0 until filesArray.length()).map {
                                        FilePullInfo.fromJson(filesArray.getJSONObject(it))
                                }
                                TransferResult.success(files)
                        } else {
                                TransferResult.failure(Exception(reply.error?.message ?: "Unknown error"))
                        }
                } catch (e: Exception) {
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
                // Sends a progress update to a connected device, at most one per 100 ms per
                // backupId unless force is set. A call when the device is not connected is
                // silently ignored and does not touch the throttle.
                if (!transportManager.isWebRTCConnected(deviceId)) return

                // 节流检查
                val now = System.currentTimeMillis()
                // A first call for a backupId compares against 0, so it is always sent.
                val lastTime = lastBackupProgressTime[backupId] ?: 0L
                // For example, last sent at 1,000 ms: a call at 1,050 ms is dropped unless forced,
                // while one at 1,100 ms is sent. The clock is wall-clock time, so a clock change
                // can shorten or stretch the gap.
                if (!force && now - lastTime < BACKUP_PROGRESS_MIN_INTERVAL) {
                        TransferLog.d(TAG, "[PC进度-丢弃] progress=${String.format("%.1f", progress)}%, completedFiles=$completedFiles/$totalFiles, completedSize=$completedSize/$totalSize, 距上次=${now - lastTime}ms")
                        return
                }
                // The timestamp is updated only when a message is really sent, so dropped calls do
                // not push the next allowed time back.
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
                // The send is fire-and-forget on IO, and its result is ignored.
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
                // Start, complete and error notices are all logged and dropped when the device is
                // not connected. No queueing is done for later.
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
                if (!transportManager.isWebRTCConnected(deviceId)) {
                        TransferLog.w("TransferManager", "sendBackupError: 设备未连接 $deviceId")
                        return
                }

                val message = protocolManager.createBackupErrorMessage(
                        backupId, errorMessage, successFiles, failedFiles, totalSize, duration, backupType
                )
                TransferLog.e("TransferManager", "sendBackupError: deviceId=$deviceId, backupId=$backupId, errorMessage=$errorMessage, successFiles=$successFiles, failedFiles=$failedFiles, totalSize=$totalSize, duration=${duration}ms")
                // The throttle entry is cleared, so a later run reusing this backupId sends its
                // first progress message at once.
                lastBackupProgressTime.remove(backupId)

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
                // Builds a restore request, sends it over the route sendControlRequest chooses,
                // and waits for the phone's decision. Only a reply with success=true gives a
                // successful result.
                val message = protocolManager.createRestoreRequestMessage(
                        snapshotId, backupType, files
                )

                // 注册待回复请求，以便接收手机端回复
                val pendingReply = protocolManager.registerPendingRequest(message.id)

                // The pending reply is registered before this send. If the send fails, the entry
                // is cancelled immediately, not left waiting for the timeout.
                val result = sendControlRequest(deviceId, message)

                if (result.isFailure) {
                        protocolManager.cancelPendingRequest(message.id)
                        return TransferResult.failure(result.exceptionOrNull() ?: Exception("发送还原请求失败"))
                }

                TransferLog.d("TransferManager", "sendRestoreRequest: 已发送还原请求, snapshotId=$snapshotId, 等待回复...")

                return try {
                        val reply = withTimeout(timeoutMs) {
                                pendingReply.await()
                        }
                        // A reply with success=false becomes a failure carrying the peer's error
                        // message, or a default "restore request rejected" text.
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
                // An empty message gets a default text. A refusal without an error code uses
                // UNKNOWN_ERROR.
                val reply = if (accepted) {
                        protocolManager.createRestoreRequestReply(messageId, message.ifEmpty { "开始还原" })
                } else {
                        protocolManager.createRestoreRequestErrorReply(
                                messageId, errorCode ?: ErrorCode.UNKNOWN_ERROR, message.ifEmpty { "还原请求被拒绝" }
                        )
                }
                TransferLog.d("TransferManager", "replyRestoreRequest: accepted=$accepted, messageId=$messageId")
                // The reply is sent on the channel the request arrived on, and its bytes are
                // cached for repeats.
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
                // The token and accountId parameters shadow this instance's own properties inside
                // the method, so the values sent are those the caller passes.
                if (!transportManager.isWebRTCConnected(deviceId)) {
                        TransferLog.w("TransferManager", "sendUpdateToken: 设备未连接 $deviceId")
                        return
                }

                val message = protocolManager.createUpdateTokenMessage(
                        token, accountId, mobileDeviceId, deviceModel, accountType, pruCode
                )

                TransferLog.d("TransferManager", "📤 发送 Token 更新通知: deviceId=$deviceId, accountId=$accountId")

                // The result is only logged. The caller learns nothing of success or failure.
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
                // The callback is told error 1005 at once, and no data is sent.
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
                // The callback is told error 1005 at once, and no data is requested.
                callback.onError(1005, "HTTPS data plane is required")
        }

        // ==================== Business API ====================

        /**
         * Cancel transfer
         */
        fun cancelTransfer(transferId: String) {
                // The id is handed to both the receive side and the send side, so the caller need
                // not know which direction the transfer runs.
                fileHandler.cancelReceive(transferId)
                fileHandler.cancelSend(transferId)
        }

        /**
         * Get absolute path
         */
        fun getAbsolutePath(relativePath: String): File? {
                return fileHandler.getAbsoluteFile(relativePath)
        }

        /**
         * Calculate MD5
         */
        fun calculateFileMd5(relativePath: String): String? {
                return fileHandler.calculateMd5(relativePath)
        }

        /**
         * This method and markDeviceTransferCanceled do nothing, and isDeviceTransferCanceled
         * always returns false.
         */
        fun clearDeviceTransferCanceled(deviceId: String) {
        }

        fun isDeviceTransferCanceled(deviceId: String): Boolean {
                return false
        }

        fun markDeviceTransferCanceled(deviceId: String) {
        }

        @Deprecated("File payload transport moved to HTTPS")
        fun registerFileReceiveCallback(callback: FileReceiveDataCallback) = Unit

        /**
         * An unchecked cast that only narrows the out-projected type parameter. The same object is
         * returned.
         */
        private fun <T> TransferResult<out T>.toTransferResult(): TransferResult<T> {
                @Suppress("UNCHECKED_CAST")
                return this as TransferResult<T>
        }

        /**
         * Wraps the app's listener so that it can be switched off. Every callback runs under the
         * shared lock and only while active, so after deactivate returns the wrapped listener sees
         * no more calls.
         */
        private class ListenerGate(
                private val delegate: TransferListener,
                private val lock: Any
        ) : TransferListener {

                /**
                 * Read and written only while holding the lock, which is why it needs no volatile.
                 */
                private var active: Boolean = true

                fun deactivate() {
                        synchronized(lock) {
                                active = false
                        }
                }

                /**
                 * The delegate is called while the lock is held. A callback that blocks therefore
                 * also blocks setListener and every other dispatch until it returns.
                 */
                private fun dispatch(action: TransferListener.() -> Unit) {
                        synchronized(lock) {
                                if (!active) return
                                delegate.action()
                        }
                }

                override fun onServerConnected() = dispatch { onServerConnected() }

                override fun onServerDisconnected() = dispatch { onServerDisconnected() }

                override fun onWaitingForNetwork() = dispatch { onWaitingForNetwork() }

                override fun onReconnectFailed() = dispatch { onReconnectFailed() }

                override fun onDeviceListUpdated(devices: List<DeviceInfo>) = dispatch { onDeviceListUpdated(devices) }

                override fun onDeviceOnline(device: DeviceInfo) = dispatch { onDeviceOnline(device) }

                override fun onDeviceOffline(deviceId: String, leftReason: String) = dispatch { onDeviceOffline(deviceId, leftReason) }

                override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) =
                        dispatch { onDeviceReachabilityChanged(deviceId, reachableIp) }

                override fun onIpUpdate(fromDeviceId: String, ips: List<String>) = dispatch { onIpUpdate(fromDeviceId, ips) }

                override fun onBindingConfirmed(binding: BindingInfo) = dispatch { onBindingConfirmed(binding) }

                override fun onBindingFailed(pcPeerID: String, message: String) = dispatch { onBindingFailed(pcPeerID, message) }

                override fun onBindingsUpdated(bindings: List<BindingInfo>) = dispatch { onBindingsUpdated(bindings) }

                override fun onUnbindSuccess(pcPeerID: String) = dispatch { onUnbindSuccess(pcPeerID) }

                override fun onUnbindFailed(pcPeerID: String, message: String) = dispatch { onUnbindFailed(pcPeerID, message) }

                override fun onConfigModified(bindingId: String, config: BindingConfig) = dispatch { onConfigModified(bindingId, config) }

                override fun onConfigModifyFailed(bindingId: String, message: String) = dispatch { onConfigModifyFailed(bindingId, message) }

                override fun onConfigUpdated(bindingId: String, config: BindingConfig) = dispatch { onConfigUpdated(bindingId, config) }

                override fun onMessageReceived(from: String, payload: JSONObject) = dispatch { onMessageReceived(from, payload) }

                /**
                 * Connection requests need an answer. When the gate is inactive, the request is
                 * refused through onResult(false), so the requester is not left waiting.
                 */
                override fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) {
                        synchronized(lock) {
                                if (active) {
                                        delegate.onConnectionRequest(from, onResult)
                                } else {
                                        onResult(false)
                                }
                        }
                }

                override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) = dispatch { onDeviceConnected(deviceId, isSuccess) }

                override fun onDeviceDisconnected(deviceId: String) = dispatch { onDeviceDisconnected(deviceId) }

                override fun onError(error: String) = dispatch { onError(error) }

                override fun receiveAesResult(key: String, value: String) = dispatch { receiveAesResult(key, value) }

                override fun onFileListReceived(
                        fromDeviceId: String,
                        batchId: String,
                        files: List<FileInfo>,
                        instantTransfer: List<String>,
                        needTransfer: List<String>
                ) = dispatch {
                        onFileListReceived(fromDeviceId, batchId, files, instantTransfer, needTransfer)
                }

                override fun onFileFinishReceived(
                        fromDeviceId: String,
                        batchId: String,
                        fileStates: List<FileStateInfo>,
                        completedCount: Int,
                        failedCount: Int,
                        totalSize: Long
                ) = dispatch {
                        onFileFinishReceived(fromDeviceId, batchId, fileStates, completedCount, failedCount, totalSize)
                }

                override fun onFileMetaRequest(fromDeviceId: String, paths: List<String>, metadata: List<FileMeta>) =
                        dispatch { onFileMetaRequest(fromDeviceId, paths, metadata) }

                override fun onFileDeleteRequest(fromDeviceId: String, paths: List<String>, results: List<DeleteResult>) =
                        dispatch { onFileDeleteRequest(fromDeviceId, paths, results) }

                override fun onMediaDeletePermissionRequired(uris: List<Uri>) =
                        dispatch { onMediaDeletePermissionRequired(uris) }

                override fun onFilePullRequest(fromDeviceId: String, paths: List<String>, files: List<FilePullInfo>) =
                        dispatch { onFilePullRequest(fromDeviceId, paths, files) }

                override fun onFileReceiveStarted(fromDeviceId: String, transferId: String, fileId: String, size: Long) =
                        dispatch { onFileReceiveStarted(fromDeviceId, transferId, fileId, size) }

                override fun onFileReceiveProgress(
                        fromDeviceId: String,
                        transferId: String,
                        receivedBytes: Long,
                        totalBytes: Long,
                        progress: Float
                ) = dispatch { onFileReceiveProgress(fromDeviceId, transferId, receivedBytes, totalBytes, progress) }

                override fun onFileReceiveComplete(fromDeviceId: String, transferId: String, fileId: String, success: Boolean) =
                        dispatch { onFileReceiveComplete(fromDeviceId, transferId, fileId, success) }

                override fun onFileSendProgress(
                        deviceId: String,
                        transferId: String,
                        sentBytes: Long,
                        totalBytes: Long,
                        progress: Float
                ) = dispatch { onFileSendProgress(deviceId, transferId, sentBytes, totalBytes, progress) }

                override fun onFileSendComplete(deviceId: String, transferId: String, success: Boolean) =
                        dispatch { onFileSendComplete(deviceId, transferId, success) }

                override fun onBackupStart(
                        fromDeviceId: String,
                        backupId: String,
                        totalFiles: Int,
                        totalSize: Long,
                        backupType: String,
                        backupPhotoCount: Int,
                        backupVideoCount: Int,
                        timestamp: Long
                ) = dispatch {
                        onBackupStart(
                                fromDeviceId,
                                backupId,
                                totalFiles,
                                totalSize,
                                backupType,
                                backupPhotoCount,
                                backupVideoCount,
                                timestamp
                        )
                }

                override fun onBackupProgress(
                        fromDeviceId: String,
                        backupId: String,
                        completedFiles: Int,
                        totalFiles: Int,
                        completedSize: Long,
                        totalSize: Long,
                        progress: Float,
                        currentFile: String,
                        backupType: String,
                        completedPhotoCount: Int,
                        completedVideoCount: Int
                ) = dispatch {
                        onBackupProgress(
                                fromDeviceId,
                                backupId,
                                completedFiles,
                                totalFiles,
                                completedSize,
                                totalSize,
                                progress,
                                currentFile,
                                backupType,
                                completedPhotoCount,
                                completedVideoCount
                        )
                }

                override fun onBackupComplete(
                        fromDeviceId: String,
                        backupId: String,
                        result: Int,
                        errorMessage: String,
                        successFiles: Int,
                        failedFiles: Int,
                        totalSize: Long,
                        duration: Long,
                        snapshotId: String,
                        backupPhotoCount: Int,
                        backupVideoCount: Int,
                        timestamp: Long,
                        backupType: String
                ) = dispatch {
                        onBackupComplete(
                                fromDeviceId,
                                backupId,
                                result,
                                errorMessage,
                                successFiles,
                                failedFiles,
                                totalSize,
                                duration,
                                snapshotId,
                                backupPhotoCount,
                                backupVideoCount,
                                timestamp,
                                backupType
                        )
                }

                override fun onRestoreRequest(
                        fromDeviceId: String,
                        messageId: String,
                        snapshotId: String,
                        restoreType: String,
                        categories: List<String>,
                        pathList: List<String>
                ) = dispatch { onRestoreRequest(fromDeviceId, messageId, snapshotId, restoreType, categories, pathList) }
        }

        /**
         * Implements the WebRTC layer's signaling interface by forwarding each call to this
         * instance's SignalingClient. Being inner, it reaches that client through the outer
         * instance.
         */
        internal inner class SignalingAdapter : com.tencent.ep.transfer.transport.impl.webrtc.SignalingClient {

                /**
                 * Set by the WebRTC layer through setInternalListener. SignalingAdapterListener
                 * uses it to pass incoming signaling to the factory.
                 */
                internal var internalListener: InternalSignalingListener? = null

                init {
                        // Construction registers this adapter with signalingClient, wrapped in
                        // SignalingAdapterListener, so each new adapter replaces whatever was registered
                        // before.
                        signalingClient.setInternalListener(SignalingAdapterListener(this))
                }

                @Throws(JSONException::class)
                override fun getAesKey(password: String) {
                        signalingClient.getAesKey(password)
                }

                /**
                 * The connection request is only sent through the server here. The answer arrives
                 * later through the internal listener.
                 */
                override fun sendConnectionRequest(targetDeviceId: String) {
                        signalingClient.requestConnection(targetDeviceId)
                }

                /**
                 * agree selects accept or reject, so one interface call maps to either of two
                 * signaling messages.
                 */
                override fun sendConnectionResponse(targetDeviceId: String, agree: Boolean) {
                        if (agree) {
                                signalingClient.acceptConnection(targetDeviceId)
                        } else {
                                signalingClient.rejectConnection(targetDeviceId)
                        }
                }

                /**
                 * Only OFFER and ANSWER are sent. Any other SdpType is dropped without a log
                 * entry.
                 */
                override fun sendSdp(targetDeviceId: String, sdp: String, type: SdpType) {
                        when (type) {
                                SdpType.OFFER -> signalingClient.sendOffer(targetDeviceId, sdp)
                                SdpType.ANSWER -> signalingClient.sendAnswer(targetDeviceId, sdp)
                                else -> {
                                        // Do nothing for other types
                                }
                        }
                }

                @Throws(JSONException::class)
                override fun sendIce(targetDeviceId: String, candidate: IceCandidate) {
                        // The candidate's three fields are passed separately, and any
                        // JSONException from encoding them goes back to the WebRTC caller.
                        signalingClient.sendIceCandidate(
                                targetDeviceId,
                                candidate.sdp,
                                candidate.sdpMid,
                                candidate.sdpMLineIndex
                        )
                }

                /**
                 * Replaces any earlier listener. Only the most recent one receives signaling
                 * events.
                 */
                override fun setInternalListener(listener: InternalSignalingListener) {
                        internalListener = listener
                }
        }
}
