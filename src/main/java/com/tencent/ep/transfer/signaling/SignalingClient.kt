/*
 * Keeps one WebSocket connection to a signaling server for each (accountId, accountType,
 * clientGuid) identity. Over that connection it sends this device's info, bind, unbind and config
 * requests and WebRTC offer, answer and ICE messages, and it hands server messages to listeners on
 * the main thread. Construction claims the identity in a process-wide owner registry and
 * disconnects older instances with the same identity; disconnect() is terminal. connect() creates
 * a socket tagged with a generation number, and onOpen sends device_info, starts the heartbeat and
 * queries bindings. onClose runs handleDisconnect, which either schedules an AlarmManager or
 * Handler reconnect against an attempt budget or waits for a NetworkCallback to report a network.
 */
package com.tencent.ep.transfer.signaling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import org.java_websocket.client.WebSocketClient

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.transport.IdentityOwnerRegistry
import com.tencent.ep.transfer.transport.impl.webrtc.IceCandidate
import com.tencent.ep.transfer.transport.impl.webrtc.InternalSignalingListener
import com.tencent.ep.transfer.transport.impl.webrtc.SdpType

import java.net.URI
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import org.java_websocket.handshake.ServerHandshake
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 信令客户端
 * 负责与信令服务器通信，管理 WebSocket 连接
 *
 * 一个 (accountId, accountType, clientGuid) 三元组同一时刻只保留 1 个有效实例：
 * 新实例构造时接管 owner 身份，并主动 disconnect 同身份的旧实例。
 * disconnect() 之后实例进入 disposed 终态，connect / send / 消息处理都会直接拒绝。
 */
class SignalingClient(
    private val context: Context,
    private val serverUrl: String,
    private val accountId: String,
    private val accountType: Int,
    private val clientGuid: String,
    internal val token: String,  // 构造时的 token 快照；设置了 [tokenProvider] 时优先用 provider 现拿的值，否则回退到这个快照。
    private val pruCode: Int = 1
) {

    // ------- 单例护栏 / 诊断字段 -------
    internal val instanceId: Int = INSTANCE_SEQ.incrementAndGet()
    /**
     * Per-instance log tag such as "SignalingClient#3", so log lines from several coexisting
     * instances for the same account can be told apart.
     */
    internal val LOG_TAG: String = "$TAG#$instanceId"
    private val createdAtMs: Long = SystemClock.elapsedRealtime()
    /**
     * Joins the three identity fields with a NUL character into the key that the constructor and
     * disconnect() use against ACTIVE_BY_IDENTITY; LIVE_INSTANCES is matched field by field
     * instead.
     */
    private val identityKey: String = "$accountId\u0000$accountType\u0000$clientGuid"

    /**
     * Flipped once by disconnect() through compareAndSet and never reset, so isActiveOwner() is
     * false from then on and every guarded entry point returns early.
     */
    private val disposed = AtomicBoolean(false)

    /** 每次创建 socket 自增，用于识别过期 socket 的回调 */
    private val socketGeneration = AtomicLong(0L)

    /** 实例级 lifecycle 锁：串行化 connect 与 disconnect 对 socket 的创建与摘除 */
    private val lifecycleLock = Any()
    
    // Listeners
    internal var listener: SignalingListener? = null
    /**
     * Second listener that receives the WebRTC-level events (connection request and response, ICE,
     * SDP) just before the public listener gets its own callback; disconnect() clears it.
     */
    private var internalListener: InternalSignalingListener? = null
    
    // State (使用原子字段确保线程安全)
    internal val isConnected = AtomicBoolean(false)
    /**
     * True from the locked section of connect() until onOpen, the connect failure path or
     * handleDisconnect clears it; together with isConnected it blocks duplicate connect() calls
     * and every reconnect entry.
     */
    internal val isConnecting = AtomicBoolean(false)
    /**
     * Set only by the kick detection in handleMessage, and nothing in this class resets it;
     * handleDisconnect and triggerReconnectOnNetworkAvailable check it, while the alarm and
     * fallback paths are stopped because the attempt budget is forced to the maximum at the same
     * time.
     */
    internal val kickedSilently = AtomicBoolean(false)  // 被踢后静默，不主动重连
    /**
     * Reconnect budget: raised once per reconnect scheduled in handleDisconnect, set back to 0 by
     * resetReconnectBudget (also on every successful open), and forced to MAX_RECONNECT_ATTEMPTS
     * by disconnect() and by a kick so that every check against the maximum stops further
     * reconnects.
     */
    internal var reconnectAttempts = 0
    /**
     * Lifetime count of scheduled reconnects, never reset here, sent as the "attempt" dimension; 0
     * means the connection in progress is the first one, which is why the failure path skips
     * reconnect_attempt at 0.
     */
    internal var reconnectAttemptSeq = 0
    /**
     * Last device given to connect() or reportDeviceInfo(); reconnect paths reuse it,
     * handleDisconnect stops reconnecting while it is null, and its deviceId is used to filter
     * this device out of peers and to spot self-echo messages.
     */
    internal var deviceInfo: DeviceInfo? = null
    /**
     * elapsedRealtime when the current connect() began; onOpen and the failure path subtract it to
     * report duration_ms, and 0 is treated as unknown and reported as 0 ms.
     */
    internal var connectStartAtMs: Long = 0L
    internal var connectedAtMs: Long = 0L
    
    /** 网络不可用或重连次数用尽时为 true，等待网络恢复后再重连 */
    internal val waitingForNetwork = AtomicBoolean(false)

    /** 所有绑定设备 Map（key=PC peerID） */
    private val allBindedDevices = ConcurrentHashMap<String, DeviceInfo>()

    /** 绑定关系 Map（key=PC peerID，含绑定状态/配置等） */
    private val bindings = ConcurrentHashMap<String, BindingInfo>()

    /** 用户主动 unbind 的 PC peerID 集合，用于过滤解绑后仍晚到的 peers / binding 消息 */
    private val recentlyUnboundDevices =
        Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /** 本地发起 bind 后等待服务端确认的 pcPeerID，用于处理 4008 绑定关系已存在。 */
    @Volatile
    private var pendingBindPcPeerID: String? = null

    /** 收到 4008 后，待 query_bindings 回包确认是否真实存在绑定。 */
    private val awaitingRebindConfirm =
        Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * 待同步给已绑定 PC 的最新 ipList。
     *
     * 在 WS 在线且 bindings 已就绪时由 [tryFlushPendingIpModifyConfig] 通过 modify_config 下发，下发后清空。
     */
    @Volatile
    internal var pendingSyncIpToBindings: List<String>? = null
    /**
     * Copy of the ipList sent at the last open or reportDeviceInfo; it stays null until the first
     * open, so a reportDeviceInfo before that is never counted as an IP change.
     */
    @Volatile
    internal var lastReportedIpList: List<String>? = null  // 上次上报的 IP 列表，用于检测 IP 变更
    
    /**
     * Settable without an ownership check; disconnect() clears it together with the other
     * callbacks.
     */
    @Volatile
    var freshLocalDeviceProvider: (() -> DeviceInfo)? = null

    // 连接/重连时取最新 token 的回调，不设置时使用构造时的 token。
    @Volatile
    private var tokenProvider: (() -> String)? = null

    /** 重连时让业务侧刷新 token 的回调。 */
    @Volatile
    internal var reconnectTokenRefresher: ((() -> Unit) -> Unit)? = null

    /**
     * Ignored on a disposed or superseded instance, so a provider cannot be attached after
     * disconnect() has cleared it; the next buildAuthUrl() picks up the new value.
     */
    fun setTokenProvider(provider: (() -> String)?) {
        if (!isActiveOwner()) return
        tokenProvider = provider
    }

    /**
     * The refresher receives a completion callback; like the token provider it is only accepted
     * while this instance owns the identity, and disconnect() clears it.
     */
    fun setReconnectTokenRefresher(refresher: ((() -> Unit) -> Unit)?) {
        if (!isActiveOwner()) return
        reconnectTokenRefresher = refresher
    }
    // Handler: 用于 listener 回调切主线程 + 重连兜底
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * The socket of the current attempt, swapped under lifecycleLock by connect() and nulled by
     * disconnect(); socket callbacks compare themselves to it through isCurrentSocket so that
     * callbacks from replaced sockets are ignored.
     */
    private var webSocketClient: WebSocketClient? = null

    /** Handler 心跳兜底（AlarmManager 不可用或调度失败时使用） */
    private val heartbeatRunnable = Runnable { sendHeartbeat() }

    // Handler 重连兜底 Runnable 集合，便于 cancelReconnectAlarm / disconnect 时统一清理。
    private val reconnectFallbackRunnables =
        Collections.newSetFromMap(ConcurrentHashMap<Runnable, Boolean>())

    /**
     * Null when the system service is unavailable; heartbeat and reconnect scheduling then fall
     * back to handler.postDelayed.
     */
    private val alarmManager: AlarmManager? =
        context.applicationContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

    // 心跳 action 追加自增序号，避免同一 applicationContext 下多个实例的 IntentFilter 互相收到广播。
    private val heartbeatAction: String =
        "com.tencent.ep.transfer.SIGNALING_HEARTBEAT.${alarmSeq.getAndIncrement()}"

    /**
     * Heartbeat receiver state: registered lazily by ensureHeartbeatReceiver on each open and
     * removed by stopHeartbeat on every disconnect; the flag prevents a second registration, and
     * the PendingIntent is reused for scheduling and cancelling.
     */
    private var heartbeatReceiver: BroadcastReceiver? = null
    private var heartbeatReceiverRegistered = false
    private var heartbeatPendingIntent: PendingIntent? = null

    // 重连用 AlarmManager 精确闹钟触发，接收器注册在 applicationContext 上。
    // reconnectAction 与 heartbeatAction 共用同一个序号计数器。
    private val reconnectAction: String =
        "com.tencent.ep.transfer.SIGNALING_RECONNECT.${alarmSeq.getAndIncrement()}"
    /**
     * Reconnect receiver state: unlike the heartbeat receiver it stays registered across reconnect
     * cycles and is only unregistered by disconnect().
     */
    private var reconnectReceiver: BroadcastReceiver? = null
    private var reconnectReceiverRegistered = false
    private var reconnectPendingIntent: PendingIntent? = null

    // 网络状态感知（NetworkCallback，注册在 applicationContext）
    private val connectivityManager: ConnectivityManager? =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * Registered on the first connect() and kept until disconnect(), so network recovery can
     * trigger reconnects while the socket is down.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var networkCallbackRegistered = false

    /** 当前是否有可用网络 */
    private val hasNetwork = AtomicBoolean(false)

    /** 最近一次断连原因，便于排查 */
    internal var lastDisconnectReason: String = "unknown"

    /**
     * 本次 [connect] 的触发原因，仅用于日志关联；不影响连接逻辑。
     */
    @Volatile
    internal var lastConnectReason: String = "init"

    // register 结果是否已上报（peers 回包或超时，二者只报一次）
    internal var registerReported = false
    /**
     * Posted 30 s after onOpen; if the peers response has not set registerReported by then and the
     * socket is still up, it reports a register timeout. Because both paths set registerReported
     * first, each connection reports either success or timeout, never both; connect() resets the
     * flag.
     */
    internal val registerTimeoutRunnable = Runnable {
        if (!registerReported && isConnected.get()) {
            registerReported = true
            reportProto(
                "tf_proto_wss_register_result",
                TransferEvents.dimOf("result" to "timeout"),
            )
        }
    }

    // 请求发出后超时窗口内未收到回包，则按 timeout 上报；收到回包时清除。
    private var pendingRequestConnectionAtMs: Long = 0L
    /**
     * Each of these three timestamps is one slot per request type, with 0 meaning nothing
     * outstanding; a second request before the reply overwrites it and restarts the 30 s timer, so
     * overlapping requests produce a single result event.
     */
    private var pendingQueryBindingsAtMs: Long = 0L
    private var pendingModifyConfigAtMs: Long = 0L

    /**
     * Fires 30 s after requestConnection(); it reports only if no agree/reject reply has zeroed
     * the timestamp, and it zeroes the timestamp itself so a late reply does not report again.
     */
    private val requestConnectionTimeoutRunnable = Runnable {
        if (isActiveOwner() && pendingRequestConnectionAtMs > 0L) {
            pendingRequestConnectionAtMs = 0L
            reportProto(
                "tf_proto_wss_request_connection_result",
                TransferEvents.dimOf(
                    "result" to "timeout",
                    "reason" to "timeout",
                ),
            )
        }
    }

    /**
     * Same pattern for query_bindings; a timeout is reported with count 0.
     */
    private val queryBindingsTimeoutRunnable = Runnable {
        if (isActiveOwner() && pendingQueryBindingsAtMs > 0L) {
            pendingQueryBindingsAtMs = 0L
            reportProto(
                "tf_proto_wss_query_bindings_result",
                TransferEvents.dimOf(
                    "result" to "timeout",
                    "count" to 0,
                ),
            )
        }
    }

    /**
     * Same pattern for modify_config, but a timeout is reported as result=fail with code=timeout
     * rather than result=timeout.
     */
    private val modifyConfigTimeoutRunnable = Runnable {
        if (isActiveOwner() && pendingModifyConfigAtMs > 0L) {
            pendingModifyConfigAtMs = 0L
            reportProto(
                "tf_proto_wss_modify_config_result",
                TransferEvents.dimOf(
                    "result" to "fail",
                    "code" to "timeout",
                ),
            )
        }
    }

    /**
     * Construction order: claim the identity and list the stale instances under the global lock,
     * then disconnect those instances outside it, so that their own locks are never taken while
     * IDENTITY_LIFECYCLE_LOCK is held.
     */
    init {
        // 接管三元组 owner，并找出同身份的旧实例
        val (previousOwner, staleInstances) = synchronized(IDENTITY_LIFECYCLE_LOCK) {
            // The stale list is every other live instance with the same three fields, so it also
            // catches instances that had already lost the owner slot but were never disconnected.
            val previous = ACTIVE_BY_IDENTITY.replace(identityKey, this)
            LIVE_INSTANCES.add(this)
            val stale = LIVE_INSTANCES.filter {
                it !== this && it.accountId == accountId && it.clientGuid == clientGuid &&
                    it.accountType == accountType
            }
            previous to stale
        }
        // If a newer instance for the same identity has already taken the owner slot before this
        // check, this instance does no cleanup and leaves it to the newer one.
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "SignalingClient ownership superseded during construction; skip stale cleanup")
        } else {
            if (staleInstances.isNotEmpty()) {
                TransferLog.e(
                    LOG_TAG,
                    "⚠️ 发现 ${staleInstances.size} 个同账号同 clientGuid 的旧 SignalingClient 实例，" +
                        "主动 disconnect 它们以避免 duplicate_login 死循环。stale=" +
                        staleInstances.joinToString { "#${it.instanceId}" },
                )
            }
            // Each failure is caught and logged, so one stale instance that throws does not stop
            // the others from being disconnected or this constructor from finishing.
            staleInstances.forEach { stale ->
                try {
                    stale.disconnect()
                } catch (e: Throwable) {
                    TransferLog.w(LOG_TAG, "disconnect stale instance #${stale.instanceId} failed: ${e.message}")
                }
            }
            // The previous owner is disconnected separately only when it was not in the stale
            // list, which avoids calling disconnect() on it a second time.
            if (previousOwner != null && previousOwner !== this && !staleInstances.contains(previousOwner)) {
                try {
                    previousOwner.disconnect()
                } catch (e: Throwable) {
                    TransferLog.w(LOG_TAG, "disconnect previous owner #${previousOwner.instanceId} failed: ${e.message}")
                }
            }
        }
        // The Throwable is logged for its stack trace, to show who created the instance; only the
        // first 8 characters of the token are written.
        TransferLog.w(
            LOG_TAG,
            "🆕 SignalingClient created (totalCreated=$instanceId, alive=${LIVE_INSTANCES.size}, " +
                "accountId=$accountId, clientGuid=$clientGuid, token=${token.take(8)}...)",
            Throwable("SignalingClient<init> stacktrace"),
        )
    }

    /**
     * The reason is only used in connect() logging; reconnect paths set lastConnectReason
     * directly.
     */
    fun markConnectReason(reason: String) {
        if (!isActiveOwner()) return
        lastConnectReason = reason
    }

    /** 优先使用 tokenProvider 的非空结果，否则回退到构造时的 token */
    private fun currentAuthToken(): String {
        // Falls back to the constructor token when there is no provider, when it throws or when it
        // returns an empty string; for example a provider returning "" gives the initial token.
        val provided = try {
            tokenProvider?.invoke()
        } catch (e: Throwable) {
            TransferLog.w(LOG_TAG, "tokenProvider failed, fallback to initial token: ${e.message}")
            null
        }
        return provided?.takeIf { it.isNotEmpty() } ?: token
    }

    /**
     * 实例运行状态快照（token 只保留前 8 个字符）。
     *
     * 输出示例：
     * `SignalingClient#7{token=eyJhbGci..., isConnected=true, isConnecting=false,
     *                    disposed=false, reconnectAttempts=0, ageMs=12345}`
     */
    internal fun snapshotSelf(): String =
        "$TAG#$instanceId{token=${token.take(8)}..., isConnected=${isConnected.get()}, " +
            "isConnecting=${isConnecting.get()}, disposed=${disposed.get()}, " +
            "reconnectAttempts=$reconnectAttempts, ageMs=${SystemClock.elapsedRealtime() - createdAtMs}}"

    /** 当前实例是否是唯一有效 owner：未 disposed 且仍注册在三元组 owner 表中。 */
    internal fun isActiveOwner(): Boolean =
        !disposed.get() && ACTIVE_BY_IDENTITY.isCurrent(identityKey, this)

    /**
     * All three conditions must hold; disconnect() raises the generation and nulls
     * webSocketClient, so any socket created earlier fails this check from then on.
     */
    internal fun isCurrentSocket(socket: WebSocketClient, generation: Long): Boolean =
        isActiveOwner() && socketGeneration.get() == generation && webSocketClient === socket

    /**
     * Carries the socket created under lifecycleLock out to the unlocked part of connect(), so SSL
     * setup and the network connect happen without holding the lock.
     */
    private data class SocketAttempt(
        val socket: WebSocketClient,
        val generation: Long,
        val authUrl: String,
    )

    /** 信令 proto 事件上报入口 */
    internal fun reportProto(event: String, dimension: String) {
        /**
         * Every proto event is reported with its dimension string under the single key
         * "dimension".
         */
        TransferReport.report(event, mapOf("dimension" to dimension))
    }

    /**
     * Maps the payload keys found in CONFIG_UPDATE_FIELD_LABELS to short labels; for example a
     * payload containing enableAutoBackup gives "autoBackup", and a payload with none of the keys
     * gives "none".
     */
    private fun configUpdateFields(payload: JSONObject): String {
        // config_update 携带了哪些字段
        val present =
            CONFIG_UPDATE_FIELD_LABELS
                .filter { (key, _) -> payload.has(key) }
                .map { (_, label) -> label }
        return present.distinct().joinToString(",").ifEmpty { "none" }
    }

    private fun buildAuthUrl(): String {
        // 每次连接/重连都重新取一次 token
        val currentToken = currentAuthToken()
        // serverUrl 可能已带 query 参数，此时用 & 拼接
        val separator = if (serverUrl.contains("?")) "&" else "?"
        return "$serverUrl${separator}accountId=$accountId&accountType=$accountType" +
            "&clientGuid=$clientGuid&token=$currentToken&pruCode=$pruCode"
    }

    /**
     * Flow: guard on ownership, then under lifecycleLock set isConnecting and create a
     * generation-tagged socket, then outside the lock configure SSL and start the socket; results
     * arrive in the socket callbacks or in the catch block below.
     */
    fun connect(device: DeviceInfo) {
        if (!isActiveOwner()) {
            TransferLog.w(LOG_TAG, "connect() ignored: instance is disposed or no longer owns identity")
            return
        }
        // Fetched here only for the log prefix; buildAuthUrl() asks the provider again for the URL
        // it actually uses.
        val currentToken = currentAuthToken()
        TransferLog.w(
            LOG_TAG,
            "🔗 connect() called (instance=$instanceId, alive=${LIVE_INSTANCES.size}, " +
                "isConnected=${isConnected.get()}, isConnecting=${isConnecting.get()}, " +
                "reconnectAttempts=$reconnectAttempts, token=${currentToken.take(8)}..., " +
                "reason=$lastConnectReason)",
            Throwable("SignalingClient.connect() stacktrace"),
        )

        // Checking and setting isConnecting inside the lock means two concurrent connect() calls
        // create only one socket; the bare returns leave connect() entirely.
        val attempt = synchronized(lifecycleLock) {
            if (!isActiveOwner()) {
                TransferLog.w(LOG_TAG, "connect() ignored after lifecycle lock: instance is no longer active")
                return
            }
            if (isConnected.get() || isConnecting.get()) {
                TransferLog.w(LOG_TAG, "Already connected or connecting, skip")
                return
            }
            // Stored before connecting so that every later reconnect path can call connect() again
            // with the same device.
            deviceInfo = device
            isConnecting.set(true)
            // 只清等待网络标记，不动 reconnectAttempts 预算；预算由 resetReconnectBudget() 清零。
            waitingForNetwork.set(false)
            connectStartAtMs = SystemClock.elapsedRealtime()
            // Reset so that the register result of this new connection is reported even if the
            // previous one already reported.
            registerReported = false
            // 确保注册 NetworkCallback，网络恢复时可触发重连
            ensureNetworkCallback()

            val authUrl = buildAuthUrl()
            // The new socket captures this generation value, which at once makes callbacks from
            // any earlier socket fail isCurrentSocket.
            val generation = socketGeneration.incrementAndGet()
            val socket = object : WebSocketClient(URI(authUrl)) {
                override fun onOpen(handshakedata: ServerHandshake?) {
                    // A socket that opens after being superseded or disposed closes itself; its
                    // later onClose is then ignored for the same reason.
                    if (!isCurrentSocket(this, generation)) {
                        close()
                        return
                    }
                    isConnecting.set(false)
                    isConnected.set(true)
                    connectedAtMs = SystemClock.elapsedRealtime()
                    val durationMs = if (connectStartAtMs > 0L) connectedAtMs - connectStartAtMs else 0L
                    TransferLog.i(LOG_TAG, "WebSocket connected in ${durationMs}ms")
                    reportProto(
                        "tf_proto_wss_connect_result",
                        TransferEvents.dimOf(
                            "result" to "success",
                            "duration_ms" to durationMs,
                            "attempt" to reconnectAttemptSeq,
                        ),
                    )
                    // A successful open sets the attempt budget back to 0 and cancels any
                    // reconnect alarm or Handler fallback that is still queued.
                    resetReconnectBudget()
                    // device_info goes first, then the 30 s register timer starts, then the IP
                    // baseline, heartbeat and queryBindings(); the register timer is stopped by
                    // the peers handler in handleMessage.
                    this@SignalingClient.send(SignalingMessage.deviceInfo(device))
                    handler.removeCallbacks(registerTimeoutRunnable)
                    handler.postDelayed(registerTimeoutRunnable, 30000L)
                    // Stored as a copy so that reportDeviceInfo can compare the next ipList
                    // against what was actually sent.
                    lastReportedIpList = device.ipList.toList()
                    startHeartbeat()
                    queryBindings()
                }

                override fun onMessage(message: String?) {
                    // Messages from a superseded socket are dropped before any parsing or kick
                    // detection.
                    if (message == null || !isCurrentSocket(this, generation)) return
                    handleMessage(message)
                }

                override fun onClose(code: Int, reason: String?, remote: Boolean) {
                    // Only the current socket reaches handleDisconnect; disconnect() nulls the
                    // socket before closing it, so a deliberate close never schedules a reconnect.
                    if (!isCurrentSocket(this, generation)) return
                    lastDisconnectReason = "code=$code, reason=$reason, remote=$remote"
                    handleDisconnect()
                }

                // Only logged; state changes and reconnects are left to onClose.
                override fun onError(ex: Exception?) {
                    TransferLog.e(LOG_TAG, "WebSocket error: ${ex?.message}")
                }
            }
            webSocketClient = socket
            SocketAttempt(socket, generation, authUrl)
        }

        TransferLog.i(LOG_TAG, "✅ enter connecting state, alive=${LIVE_INSTANCES.size}")
        // The token value is masked in the log, for example "token=abc&pruCode=1" becomes
        // "token=***&pruCode=1".
        TransferLog.i(LOG_TAG, "Connecting to ${attempt.authUrl.replace(Regex("token=[^&]*"), "token=***")} ...")

        try {
            // Java-WebSocket's lost-connection check, in seconds, runs alongside the ping
            // heartbeat.
            attempt.socket.setConnectionLostTimeout(120)
            if (attempt.authUrl.startsWith("wss://")) {
                // For wss URLs the socket uses an SSLSocketFactory built from the default TLS
                // context.
                attempt.socket.setSocketFactory(createSSLSocketFactory())
            }
            // Checked again after the lock is released, because disconnect() or another connect()
            // may have superseded this attempt in the meantime.
            if (!isCurrentSocket(attempt.socket, attempt.generation)) {
                TransferLog.w(LOG_TAG, "Skipping WebSocket connect for stale attempt generation=${attempt.generation}")
                attempt.socket.close()
                return
            }
            // Java-WebSocket's connect() starts its own thread, so onOpen, onMessage and onClose
            // run off the main thread.
            attempt.socket.connect()
        } catch (e: Exception) {
            // Handles failures raised before any socket callback, such as a bad URI or SSL setup
            // errors; if the attempt is still current it clears isConnecting and reports a connect
            // failure, but it schedules no reconnect itself.
            TransferLog.e(TAG, "Failed to create WebSocket: ${e.message}")
            if (isCurrentSocket(attempt.socket, attempt.generation)) {
                isConnecting.set(false)
                // 在 onOpen / onClose 之前就抛出时，这里直接上报一次 connect_result=fail
                val fatalDurationMs = if (connectStartAtMs > 0L) SystemClock.elapsedRealtime() - connectStartAtMs else 0L
                reportProto(
                    "tf_proto_wss_connect_result",
                    TransferEvents.dimOf(
                        "result" to "fail",
                        "reason" to "network",
                        "duration_ms" to fatalDurationMs,
                        "attempt" to reconnectAttemptSeq,
                    ),
                )
                // A reconnect_attempt failure is reported only for reconnects; on a first
                // connection (reconnectAttemptSeq 0) only connect_result is sent.
                if (reconnectAttemptSeq > 0) {
                    reportProto(
                        "tf_proto_wss_reconnect_attempt",
                        TransferEvents.dimOf("attempt" to reconnectAttemptSeq, "result" to "fail"),
                    )
                }
                // The error callback is posted to the main thread and checked again there, so it
                // is dropped if the attempt was superseded before it ran.
                handler.post {
                    if (!isCurrentSocket(attempt.socket, attempt.generation)) return@post
                    listener?.onError("Failed to connect: ${e.message}")
                }
            }
        }
    }

    /**
     * 将重连预算清零并清掉 waitingForNetwork 标记，同时取消已排队的重连。
     */
    fun resetReconnectBudget() {
        // Also called from onOpen, where the guard stops a stale socket from touching the budget.
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "resetReconnectBudget ignored: instance is disposed or stale")
            return
        }
        val prevAttempts = reconnectAttempts
        // The previous values are read here only so the log can show the transition.
        val prevWaiting = waitingForNetwork.getAndSet(false)
        reconnectAttempts = 0
        cancelReconnectAlarm()
        TransferLog.w(
            LOG_TAG,
            "🔄 resetReconnectBudget: reconnectAttempts $prevAttempts→0, waitingForNetwork $prevWaiting→false, " +
                "isConnected=${isConnected.get()}, isConnecting=${isConnecting.get()}, " +
                "kickedSilently=${kickedSilently.get()}",
        )
    }

    // 已连接时重新上报 device_info；IP 变化时再通过 modify_config 同步给已绑定 PC。
    // 未连接时只更新本地 deviceInfo。
    fun reportDeviceInfo(device: DeviceInfo) {
        // Always updates deviceInfo so that the next connect or reconnect sends the latest info;
        // only a live connection also sends device_info now.
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "reportDeviceInfo ignored: instance is disposed or stale")
            return
        }
        deviceInfo = device
        if (isConnected.get()) {
            // IP 是否变化：与 lastReportedIpList 对比
            val prevIp = lastReportedIpList
            // Without a baseline (null) nothing counts as changed; otherwise list equality is
            // used, so ["a"] against ["a","b"] is a change, and so is the same addresses in a
            // different order.
            val ipChanged = prevIp != null && prevIp != device.ipList
            send(SignalingMessage.deviceInfo(device))
            lastReportedIpList = device.ipList.toList() // 防止外部再改
            TransferLog.i(TAG, "📤 重新上报设备信息（IP 变更/网络恢复）: ipList=${device.ipList}")
            if (ipChanged) {
                // The new list is queued first; if bindings are not loaded yet it stays queued
                // until query_bindings or binding_confirm calls tryFlushPendingIpModifyConfig.
                pendingSyncIpToBindings = device.ipList.toList()
                tryFlushPendingIpModifyConfig()
            }
        } else {
            TransferLog.d(TAG, "📤 设备信息已更新（未连接，下次 connect 时上报）: ipList=${device.ipList}")
        }
    }

    /**
     * 尝试把 pending 的 IP 变更补发给所有已绑定 PC（通过 modifyConfig ipList）。
     *
     * 未连接或 bindings 尚未就绪时继续挂起；补发后清空 pending。
     */
    internal fun tryFlushPendingIpModifyConfig() {
        // The pending list is kept while offline or before bindings arrive, and cleared only after
        // sending or when no binding has a usable id. For example, two bindings with ids "b1" and
        // "" send one modify_config for "b1" and then clear the pending list.
        val pendingIp = pendingSyncIpToBindings ?: return
        if (!isConnected.get()) {
            TransferLog.d(TAG, "pending modify_config(ipList) 但未连接，继续挂起: $pendingIp")
            return
        }
        if (bindings.isEmpty()) {
            TransferLog.d(TAG, "pending modify_config(ipList)=$pendingIp，等待 bindings 就绪")
            return
        }
        val candidateBindingIds = bindings.values
            .mapNotNull { info -> info.bindingId.takeIf { it.isNotBlank() } }
        if (candidateBindingIds.isEmpty()) {
            TransferLog.w(TAG, "bindings 无有效 bindingId，放弃 pending IP sync: $pendingIp")
            pendingSyncIpToBindings = null
            return
        }
        TransferLog.i(
            TAG,
            "🌐 IP 已变更，对 ${candidateBindingIds.size} 条绑定补发 modify_config: ipList=$pendingIp",
        )
        // Each call restarts the single modify_config timer, and the first reply zeroes it, so a
        // batch sent to several bindings reports only one modify_config result.
        candidateBindingIds.forEach { bindingId ->
            modifyConfig(bindingId = bindingId, ipList = pendingIp)
        }
        pendingSyncIpToBindings = null
    }

    /**
     * Runs at most once per instance because of the disposed CAS; afterwards the instance cannot
     * reconnect, send or handle messages.
     */
    fun disconnect() {
        // disposed CAS：保证本实例只被 disconnect 一次
        if (!disposed.compareAndSet(false, true)) {
            TransferLog.d(LOG_TAG, "disconnect() ignored: instance already disposed")
            return
        }
        TransferLog.w(
            LOG_TAG,
            "🛑 disconnect() called (instance=$instanceId, alive=${LIVE_INSTANCES.size}, " +
                "isConnected=${isConnected.get()}, isConnecting=${isConnecting.get()})",
            Throwable("SignalingClient.disconnect() stacktrace"),
        )
        // The generation is raised before the socket is detached, so any callback racing with this
        // block already sees itself as stale; the old socket is returned so it can be closed
        // outside the lock.
        val ws = synchronized(lifecycleLock) {
            // bump generation first so callbacks from older sockets recognize they are stale.
            socketGeneration.incrementAndGet()
            webSocketClient.also { webSocketClient = null }.also {
                isConnected.set(false)
                isConnecting.set(false)
            }
        }

        // 耗尽重连预算，避免仍在排队的重连入口再次 connect
        reconnectAttempts = MAX_RECONNECT_ATTEMPTS
        waitingForNetwork.set(false)

        // Timers, alarms, receivers and the network callback are all torn down before the socket
        // is closed, so nothing can schedule a new connect() for this instance afterwards.
        stopHeartbeat()
        cancelReconnectAlarm() // 停止重连 alarm，避免 disconnect 后仍然排队重连
        unregisterReconnectReceiver() // 停止重连广播接收器
        unregisterNetworkCallback() // 停止网络回调，避免销毁后仍收回调
        // Its onClose does not reach handleDisconnect, because the socket is no longer current.
        ws?.let {
            try {
                it.close()
            } catch (e: Exception) {
                TransferLog.w(LOG_TAG, "Error closing WebSocket: ${e.message}")
            }
        }
        // All binding, device and pending-sync state is dropped; a new instance rebuilds it from
        // peers and query_bindings.
        allBindedDevices.clear()
        bindings.clear()
        recentlyUnboundDevices.clear()
        pendingBindPcPeerID = null
        awaitingRebindConfirm.clear()
        deviceInfo = null
        lastReportedIpList = null
        pendingSyncIpToBindings = null

        // 清空所有外部 listener / provider，避免泄漏
        listener = null
        // External callbacks are released so the listeners and providers are not kept alive by
        // this instance.
        internalListener = null
        tokenProvider = null
        reconnectTokenRefresher = null
        freshLocalDeviceProvider = null

        // 从全局三元组 owner 表 / 存活实例表里摘除自己
        ACTIVE_BY_IDENTITY.clear(identityKey, this@SignalingClient)
        // Leaving LIVE_INSTANCES means a later constructor for the same identity no longer counts
        // this instance as stale.
        LIVE_INSTANCES.remove(this@SignalingClient)
        TransferLog.i(LOG_TAG, "🛑 disconnect() done, alive=${LIVE_INSTANCES.size}")
    }

    // ==================== Bind Operations ====================

    /**
     * 发起绑定请求
     */
    fun bindRequest(pcPeerID: String, deviceAlias: String = "") {
        // No ownership check here; send() drops the request when the instance is inactive or
        // offline. The PC is removed from the recently-unbound filter so that its peers and
        // binding messages are accepted again.
        TransferLog.i(TAG, "Sending bind request to PC: $pcPeerID, deviceAlias=${deviceAlias.ifEmpty { "(none)" }}")
        recentlyUnboundDevices.remove(pcPeerID)
        // Remembered so that a 4008 error reply can be treated as a rebind of this PC rather than
        // a plain failure.
        pendingBindPcPeerID = pcPeerID
        awaitingRebindConfirm.remove(pcPeerID)
        // 配对漏斗：新一轮配对时上报 pair_start，结束时由 finishPair 收口
        val isNewPair = TransferFunnelSession.tryBeginPair()
        // markPairStart is called on every bind request, while the new-pair event is reported only
        // when tryBeginPair returns true.
        TransferFunnelSession.markPairStart()
        if (isNewPair) TransferReport.report("tf_pair_start_new")
        send(SignalingMessage.bindRequest(pcPeerID, deviceAlias))
    }

    /**
     * 服务端以 4008 表示「绑定关系已存在」。本地有 pendingBind 且已有该绑定时按重绑成功收口；
     * 尚无该绑定时主动 query_bindings 二次确认。没有 pendingBind 时不处理。
     */
    private fun handleBindingAlreadyExists(errorMessage: String): Boolean {
        // Returns false when no bind is pending, so the error handler falls back to a plain
        // onError. The pending id is cleared at once, so a second 4008 is not treated as a rebind
        // again.
        val rebindPcPeerID = pendingBindPcPeerID ?: return false
        pendingBindPcPeerID = null

        val existingBinding = bindings[rebindPcPeerID]
        if (existingBinding != null) {
            TransferLog.w(
                LOG_TAG,
                "♻️ [REBIND] 4008 绑定关系已存在，按重绑成功收口: pcPeerID=${rebindPcPeerID.take(8)}..., bindingId=${existingBinding.bindingId}",
            )
            emitRebindConfirmed(existingBinding, errorMessage)
        } else {
            TransferLog.w(
                LOG_TAG,
                "♻️ [REBIND] 4008 但本地尚无该绑定，等 query_bindings 回包再定夺: pcPeerID=${rebindPcPeerID.take(8)}...",
            )
            // The query_bindings handler resolves this entry into either a confirmed rebind or
            // onBindingFailed.
            awaitingRebindConfirm.add(rebindPcPeerID)
            queryBindings()
        }
        return true
    }

    /**
     * Mirrors the binding_confirm success path (listener, IP flush, bind result, pair funnel) but
     * reports result=rebind with code 4008.
     */
    private fun emitRebindConfirmed(binding: BindingInfo, errorMessage: String) {
        listener?.onBindingConfirmed(binding)
        tryFlushPendingIpModifyConfig()
        reportProto(
            "tf_proto_wss_bind_pc_result",
            TransferEvents.dimOf(
                "result" to "rebind",
                "code" to "4008",
                "reason" to errorMessage,
            ),
        )
        // finishPair gates the pair-success report, so it is sent only when finishPair returns
        // true.
        if (TransferFunnelSession.finishPair()) {
            TransferReport.report(
                "tf_pair_success_new",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "source" to TransferFunnelSession.sourceOrEmpty(),
                        "connectDuration_ms" to TransferFunnelSession.connectDurationMs(),
                        "pairDuration_ms" to TransferFunnelSession.pairDurationMs()
                    )
                )
            )
        }
    }

    /**
     * 查询所有绑定关系
     */
    fun queryBindings() {
        // The timestamp and timer restart on every call, including the internal calls from onOpen
        // and the 4008 path.
        TransferLog.i(TAG, "Querying bindings...")
        pendingQueryBindingsAtMs = SystemClock.elapsedRealtime()
        handler.removeCallbacks(queryBindingsTimeoutRunnable)
        handler.postDelayed(queryBindingsTimeoutRunnable, 30000L)
        send(SignalingMessage.queryBindings())
    }

    /**
     * 解绑指定 PC
     */
    fun unbind(pcPeerID: String) {
        // The PC is marked as recently unbound before the request is sent, so peers, peer_joined
        // and binding_confirm messages that arrive late are filtered out; it leaves that set when
        // the unbind reply arrives, whatever its result, or on a new bindRequest.
        TransferLog.i(TAG, "Unbinding PC: $pcPeerID")
        recentlyUnboundDevices.add(pcPeerID)
        if (pendingBindPcPeerID == pcPeerID) pendingBindPcPeerID = null
        awaitingRebindConfirm.remove(pcPeerID)
        allBindedDevices.remove(pcPeerID)
        bindings.remove(pcPeerID)
        send(SignalingMessage.unbind(pcPeerID))
    }

    /**
     * 修改绑定的配置信息。
     */
    fun modifyConfig(
        bindingId: String,
        enableAlbumBackup: Boolean? = null,
        enableOptimizeStorage: Boolean? = null,
        thumbnailBackupRange: Int? = null,
        enableAlbumMigrate: Boolean? = null,
        enableAutoBackup: Boolean? = null,
        deviceAlias: String? = null,
        ipList: List<String>? = null,
    ) {
        TransferLog.i(TAG, "Modifying config for binding: $bindingId, ipList=$ipList")
        // Shares one timestamp and timer with every other modifyConfig call; see
        // pendingModifyConfigAtMs.
        pendingModifyConfigAtMs = SystemClock.elapsedRealtime()
        handler.removeCallbacks(modifyConfigTimeoutRunnable)
        handler.postDelayed(modifyConfigTimeoutRunnable, 30000L)
        send(
            SignalingMessage.modifyConfig(
                bindingId = bindingId,
                enableAlbumBackup = enableAlbumBackup,
                enableOptimizeStorage = enableOptimizeStorage,
                thumbnailBackupRange = thumbnailBackupRange,
                enableAlbumMigrate = enableAlbumMigrate,
                enableAutoBackup = enableAutoBackup,
                deviceAlias = deviceAlias,
                ipList = ipList,
            ),
        )
    }

    // ==================== Data Getters ====================

    fun getBindings(): List<BindingInfo> = bindings.values.toList()

    /**
     * Also used internally for the capability hello and ack payloads.
     */
    fun sendMessage(targetDeviceId: String, payload: JSONObject) {
        send(SignalingMessage.message(targetDeviceId, payload))
    }

    /**
     * Arms the request_connection timeout; the reply with an "agree" field in handleMessage clears
     * it.
     */
    fun requestConnection(targetDeviceId: String) {
        // 记录请求起点时间，超时未回包则按 timeout 上报
        pendingRequestConnectionAtMs = SystemClock.elapsedRealtime()
        handler.removeCallbacks(requestConnectionTimeoutRunnable)
        handler.postDelayed(requestConnectionTimeoutRunnable, 30000L)
        send(SignalingMessage.requestConnection(targetDeviceId))
    }

    fun acceptConnection(fromDeviceId: String) {
        send(SignalingMessage.acceptConnection(fromDeviceId))
    }

    fun rejectConnection(fromDeviceId: String, reason: String? = null) {
        send(SignalingMessage.rejectConnection(fromDeviceId))
    }

    @Throws(JSONException::class)
    fun getAesKey(password: String) {
        send(SignalingMessage.getAesKey(password))
    }

    // ==================== Message Senders (转发给 PC) ====================

    fun sendOffer(targetDeviceId: String, sdp: String) {
        send(SignalingMessage.sdpOffer(targetDeviceId, sdp))
    }

    fun sendAnswer(targetDeviceId: String, sdp: String) {
        send(SignalingMessage.sdpAnswer(targetDeviceId, sdp))
    }

    @Throws(JSONException::class)
    fun sendIceCandidate(
        targetDeviceId: String,
        candidate: String,
        sdpMid: String?,
        sdpMLineIndex: Int,
    ) {
        send(SignalingMessage.ice(targetDeviceId, candidate, sdpMid, sdpMLineIndex))
    }

    // ==================== State Getters ====================

    /**
     * 返回当前在线的绑定设备列表。
     */
    fun getOnlineDevices(): List<DeviceInfo> =
        allBindedDevices.values.filter { it.isOnline }

    /**
     * 所有绑定设备（包含离线）。
     */
    fun getAllBindedDevices(): List<DeviceInfo> = allBindedDevices.values.toList()

    fun getDevice(deviceId: String): DeviceInfo? = allBindedDevices[deviceId]

    fun isConnected(): Boolean = isConnected.get()

    /**
     * Stays false until the first connect() registers the NetworkCallback and reads the current
     * network state.
     */
    fun hasNetwork(): Boolean = hasNetwork.get()

    /**
     * 当前信令客户端状态快照（调试/日志用），只输出状态标记与计数。
     */
    fun dumpState(): String = buildString {
        append("SignalingClient{")
        append("connected=${isConnected.get()}, ")
        append("connecting=${isConnecting.get()}, ")
        append("waitingForNetwork=${waitingForNetwork.get()}, ")
        append("hasNetwork=${hasNetwork.get()}, ")
        append("reconnectAttempts=$reconnectAttempts, ")
        // Only the presence of deviceInfo is shown, so the dump carries no device details.
        append("deviceInfoRegistered=${deviceInfo != null}, ")
        append("boundedDevices=${allBindedDevices.size}")
        append("}")
    }

    // ==================== Listener ====================

    fun setListener(listener: SignalingListener?) {
        // Only disposed is checked, unlike the token setters, which also require current
        // ownership.
        if (disposed.get()) return
        this.listener = listener
    }

    fun setInternalListener(listener: InternalSignalingListener?) {
        if (disposed.get()) return
        this.internalListener = listener
    }

    // ==================== Private: Message Handling ====================

    internal fun send(message: SignalingMessage) {
        // Messages are never queued: while inactive or offline they are logged and dropped.
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "Skip send ${message.type}: instance is disposed or stale")
            return
        }
        if (!isConnected.get()) {
            TransferLog.w(TAG, "Not connected, cannot send message: type=${message.type}" + (message.to?.let { " → $it" } ?: ""))
            return
        }
        val json = message.toJson()
        // Any JSON containing a "password" key is logged as "<redacted>" instead of its content.
        TransferLog.d(TAG, "Sending: type=${message.type} ${if (json.contains("\"password\"")) "<redacted>" else json}")
        try {
            // Exceptions from the socket are logged only; the caller gets no failure signal.
            webSocketClient?.send(json)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to send message: type=${message.type} err=${e.message}")
        }
    }

    /**
     * Stamps wall-clock time only when the name is non-empty; keepFreshDeviceNameIfNeeded compares
     * these stamps to decide which name to keep.
     */
    private fun markDeviceNameFresh(device: DeviceInfo) {
        if (device.deviceName.isNotEmpty()) {
            device.nameUpdatedAtMs = System.currentTimeMillis()
        }
    }

    // 向对端发起能力握手（hello），对端回 ack
    private fun sendCapabilityHello(targetDeviceId: String) {
        sendMessage(targetDeviceId, CapabilityExchange.build("hello"))
    }

    /**
     * Returns false when the payload is not a capability action, so the "message" handler passes
     * it on to the business listener; any hello or ack returns true and is consumed, even from an
     * unknown peer.
     */
    private fun handleCapabilityExchange(from: String, payload: JSONObject): Boolean {
        val action = CapabilityExchange.parseAction(payload) ?: return false
        val info = allBindedDevices[from]
        if (info == null) {
            // 未知设备的握手消息仍然消费掉，不交给业务层
            TransferLog.w(TAG, "[capability] handshake from unknown peer ${from.take(8)}..., ignored")
            return true
        }
        // The signaling-control flag is overwritten on every hello or ack; peer_left and the start
        // of a peers refresh clear it again.
        info.supportsSignalingControl = CapabilityExchange.parseSignalingControl(payload)
        TransferLog.i(
            TAG,
            "[capability] $action from ${from.take(8)}..., signalingControl=${info.supportsSignalingControl}",
        )
        // 收到 hello 回 ack；ack 不再回复
        if (action == "hello") {
            sendMessage(from, CapabilityExchange.build("ack"))
        }
        listener?.onDeviceListUpdated(allBindedDevices.values.toList())
        return true
    }

    /**
     * 服务端回传的 deviceName 可能是旧快照。本地已有更新的名字（nameUpdatedAtMs 更大且非空）时，
     * 保留本地 deviceName，避免改名后被列表刷新冲回旧名字。
     */
    private fun keepFreshDeviceNameIfNeeded(incoming: DeviceInfo): DeviceInfo {
        // Keeps the local name when its stamp is newer and non-empty. For example, existing
        // ("Desk", 1000) against incoming ("Old", 0) leaves incoming as ("Desk", 1000). Objects
        // from query_bindings and binding_confirm are not stamped by this class before this check.
        val existing = allBindedDevices[incoming.deviceId] ?: return incoming
        if (existing.nameUpdatedAtMs > incoming.nameUpdatedAtMs && existing.deviceName.isNotEmpty()) {
            TransferLog.w(
                LOG_TAG,
                "📋 [DEVICE_NAME_MERGE] keep fresh name: deviceId=${incoming.deviceId.take(8)}..., " +
                        "${incoming.deviceName} -> ${existing.deviceName}, ts=${existing.nameUpdatedAtMs}"
            )
            incoming.deviceName = existing.deviceName
            incoming.nameUpdatedAtMs = existing.nameUpdatedAtMs
        }
        return incoming
    }

    /**
     * 刷新回包不携带 capability 字段；已知设备仍在线时保留已握手得到的能力。
     */
    private fun keepHandshakedCapabilityIfNeeded(incoming: DeviceInfo): DeviceInfo {
        // Only ever raises the flag: an online incoming entry inherits true from the existing
        // entry, and an offline one keeps its parsed value.
        val existing = allBindedDevices[incoming.deviceId] ?: return incoming
        if (existing.supportsSignalingControl && incoming.isOnline) {
            incoming.supportsSignalingControl = true
        }
        return incoming
    }

    /**
     * Called on the socket thread. Kick detection runs at once on the raw text; parsing also
     * happens here, while all state changes and listener calls are posted to the main thread.
     */
    internal fun handleMessage(text: String) {
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "Ignoring message for disposed or stale SignalingClient")
            return
        }
        TransferLog.d(LOG_TAG, "Received: ${if (text.contains("\"keyB64\"")) "<redacted>" else text}")

        // 被服务端踢下线（duplicate_login）：本实例立即静默，不再重连
        if (text.contains("\"type\":\"kicked\"") || text.contains("duplicate_login")) {
            val snap = snapshotLiveInstances()
            TransferLog.e(
                LOG_TAG,
                "\uD83D\uDEA8\uD83D\uDEA8\uD83D\uDEA8 KICKED by server! (instance=$instanceId, " +
                    "alive=${LIVE_INSTANCES.size}, accountId=$accountId, " +
                    "clientGuid=$clientGuid, myToken=${token.take(8)}...) raw=$text",
            )
            TransferLog.e(
                LOG_TAG,
                "\uD83D\uDEA8\uD83D\uDEA8\uD83D\uDEA8 KICKED snapshot of all live SignalingClient instances: $snap",
            )
            kickedSilently.set(true)
            reconnectAttempts = MAX_RECONNECT_ATTEMPTS
            cancelReconnectAlarm()
            TransferLog.w(
                LOG_TAG,
                "\uD83D\uDEA8 已设置 kickedSilently，本实例放弃重连，让挤掉我的那条留下来",
            )
        }

        try {
            // Parse failures land in the catch block at the end and are only logged; nothing is
            // dispatched for them.
            val msg = SignalingMessage.fromJson(text)
            // 消息处理统一投递到主线程
            handler.post {
            // Checked again on the main thread, since disconnect() or a newer instance may take
            // over between posting and running.
            if (!this.isActiveOwner()) {
                TransferLog.d(LOG_TAG, "Ignoring queued message for disposed or stale SignalingClient")
                return@post
            }
            when (msg.type) {
                "peer_joined" -> {
                    msg.payload?.let { payload ->
                        val device = DeviceInfo.fromJson(payload)
                        // Ignores this device's own id and PCs that were recently unbound;
                        // otherwise the entry is replaced by the new object, marked online and
                        // name-stamped, and a capability hello is sent.
                        if (device != null && device.deviceId != deviceInfo?.deviceId) {
                            if (recentlyUnboundDevices.contains(device.deviceId)) {
                                TransferLog.i(
                                    TAG,
                                    "PEER_JOINED skip recently unbound device ${device.deviceId.take(8)}...",
                                )
                                return@post
                            }
                            device.isOnline = true
                            TransferLog.w(LOG_TAG, "🟢 [PEER_JOINED] device=${device.deviceName} (${device.deviceId.take(8)}...), " +
                                "ipList=${device.ipList}, platform=${device.platform}, " +
                                "alreadyInBindedDevices=${allBindedDevices.containsKey(device.deviceId)}, " +
                                "totalBindedDevices=${allBindedDevices.size}")
                            markDeviceNameFresh(device)
                            allBindedDevices[device.deviceId] = device
                            sendCapabilityHello(device.deviceId)
                            listener?.onDeviceOnline(device)
                        }
                    }
                }

                "peer_left" -> {
                    // Messages without a peerID are dropped; leftReason defaults to "offline". The
                    // listener is told in both cases, even for an id not in the map.
                    msg.payload?.let { payload ->
                        val deviceId = payload.optString("peerID").takeIf { it.isNotEmpty() } ?: return@post
                        val reason = payload.optString("leftReason", "offline")
                        TransferLog.w(LOG_TAG, "🔴 [PEER_LEFT] deviceId=${deviceId.take(8)}..., leftReason=$reason, " +
                            "wasInBindedDevices=${allBindedDevices.containsKey(deviceId)}, " +
                            "wasOnline=${allBindedDevices[deviceId]?.isOnline}, " +
                            "totalBindedDevices=${allBindedDevices.size}")
                        // An unbind departure removes the PC from both maps; any other reason
                        // keeps it listed as offline and clears its handshake flag.
                        if (reason == "unbind") {
                            allBindedDevices.remove(deviceId)
                            bindings.remove(deviceId)
                            TransferLog.i(TAG, "Device ${deviceId.take(8)}... left due to unbind, removed from all lists")
                        } else {
                            allBindedDevices[deviceId]?.let {
                                it.isOnline = false
                                it.supportsSignalingControl = false
                            }
                            TransferLog.i(TAG, "Device ${deviceId.take(8)}... went offline (kept in binded list)")
                        }
                        listener?.onDeviceOffline(deviceId, reason)
                    }
                }

                "device_info" -> {
                    TransferLog.i(TAG, "Device info acknowledged by server")
                }

                "peers" -> {
                    // A missing array is treated as empty. Every known device is first set
                    // offline, then the listed ones are stored as fresh online objects; for
                    // example known {A, B} with peers [A, self] leaves A online, B offline, and
                    // self left out.
                    val peersArray = msg.payloadArray ?: JSONArray()
                    val myDeviceId = deviceInfo?.deviceId
                    val rawDevices = peersArray.toDeviceList()
                    // 排除自己，以及刚被解绑的设备
                    val excludedSelf = rawDevices.filter { it.deviceId != myDeviceId }
                    val excludedUnbound = excludedSelf.filter { !recentlyUnboundDevices.contains(it.deviceId) }
                    TransferLog.w(LOG_TAG, "📋 [PEERS] Received ${peersArray.length()} peers from server, " +
                        "after filter (exclude self + unbound): ${excludedUnbound.size} devices, " +
                        "myDeviceId=${myDeviceId?.take(8)}, " +
                        "devices=[${excludedUnbound.joinToString { "${it.deviceId.take(8)}...(${it.deviceName},ip=${it.ipList})" }}], " +
                        "recentlyUnbound=${recentlyUnboundDevices.size}")
                    // 先把已知设备全部置为离线，再用 peers 列表恢复在线设备
                    allBindedDevices.values.forEach {
                        it.isOnline = false
                        it.supportsSignalingControl = false
                    }

                    excludedUnbound.forEach {
                        it.isOnline = true
                        markDeviceNameFresh(it)
                        allBindedDevices[it.deviceId] = it
                    }
                    // 向在线设备发起能力握手
                    excludedUnbound.forEach { sendCapabilityHello(it.deviceId) }
                    listener?.onDeviceListUpdated(allBindedDevices.values.toList())
                    // 收到 peers 回包视为 register 成功
                    if (!registerReported) {
                        registerReported = true
                        handler.removeCallbacks(registerTimeoutRunnable)
                        reportProto("tf_proto_wss_register_result", TransferEvents.dimOf("result" to "success"))
                    }
                }

                "query_bindings" -> {
                    // A reply without a payload is ignored entirely, leaving any query timeout
                    // armed.
                    val payload = msg.payload ?: return@post
                    val bindingsArray = payload.optJSONArray("bindings") ?: JSONArray()
                    val parsedBindings = bindingsArray.toBindingList()
                    val isolatedBindings = parsedBindings.filter { !recentlyUnboundDevices.contains(it.pcPeerID) }
                    TransferLog.w(LOG_TAG, "📋 [QUERY_BINDINGS] Received ${bindingsArray.length()} bindings from server, " +
                        "after unbound filter: ${isolatedBindings.size}, " +
                        "bindings=[${isolatedBindings.joinToString { "${it.pcPeerID.take(8)}...(${it.bindingId},aliveOnline=${it.isOnline},pcName=${it.pcDeviceInfo?.deviceName})" }}], " +
                        "recentlyUnbound=${recentlyUnboundDevices.size}, " +
                        "previousAllBindedDevices=${allBindedDevices.size}")
                    // Rebuilt from scratch: bindings is cleared and devices whose PC is no longer
                    // bound are dropped. For example, local {A, B, C} with server bindings [A, C]
                    // keeps A and C, and B disappears.
                    bindings.clear()
                    // 移除服务端已不存在的绑定设备
                    allBindedDevices.keys.retainAll(isolatedBindings.map { it.pcPeerID }.toSet())
                    isolatedBindings.forEach { binding ->
                        bindings[binding.pcPeerID] = binding
                        val dev = binding.pcDeviceInfo
                        // A binding without pcDeviceInfo is still stored, but its device entry is
                        // not refreshed; an entry kept by retainAll stays as it was.
                        if (dev != null) {
                            dev.deviceId = binding.pcPeerID
                            // 在线状态以 binding.isOnline 为准
                            dev.isOnline = binding.isOnline
                            // Name and capability are merged from the previous entry before the
                            // new object replaces it in allBindedDevices.
                            val freshDev = keepFreshDeviceNameIfNeeded(dev)
                            keepHandshakedCapabilityIfNeeded(freshDev)
                            allBindedDevices[binding.pcPeerID] = freshDev
                        }
                    }
                    TransferLog.i(TAG, "📋 [QUERY_BINDINGS] Updated: totalBindings=${bindings.size}, " +
                        "totalAllBindedDevices=${allBindedDevices.size}, " +
                        "onlineDevices=${allBindedDevices.values.count { it.isOnline }}")
                    listener?.onBindingsUpdated(isolatedBindings)
                    listener?.onDeviceListUpdated(allBindedDevices.values.toList())
                    // bindings 就绪后补发挂起的 IP 同步
                    tryFlushPendingIpModifyConfig()
                    // 4008 后等待确认的 pcPeerID：有绑定则按重绑成功收口，无绑定则按失败回调
                    if (awaitingRebindConfirm.isNotEmpty()) {
                        // Works on a copy and removes each id as it is resolved, so the set is not
                        // changed while it is being iterated.
                        val unconfirmed = awaitingRebindConfirm.toList()
                        unconfirmed.forEach { pcPeerID ->
                            awaitingRebindConfirm.remove(pcPeerID)
                            val confirmedBinding = bindings[pcPeerID]
                            if (confirmedBinding != null) {
                                TransferLog.w(
                                    LOG_TAG,
                                    "♻️ [REBIND] query_bindings 已确认既有绑定: pcPeerID=${pcPeerID.take(8)}..., bindingId=${confirmedBinding.bindingId}",
                                )
                                emitRebindConfirmed(confirmedBinding, "绑定关系已存在")
                            } else {
                                TransferLog.w(
                                    LOG_TAG,
                                    "♻️ [REBIND] 4008 后 query_bindings 仍无该绑定，按失败收口: pcPeerID=${pcPeerID.take(8)}...",
                                )
                                listener?.onBindingFailed(pcPeerID, "绑定关系已存在，但未查到绑定信息")
                            }
                        }
                    }
                    // A success result is reported only when a query was outstanding, which
                    // includes the queryBindings() issued from the 4008 path.
                    if (pendingQueryBindingsAtMs > 0L) {
                        pendingQueryBindingsAtMs = 0L
                        handler.removeCallbacks(queryBindingsTimeoutRunnable)
                        reportProto(
                            "tf_proto_wss_query_bindings_result",
                            TransferEvents.dimOf("result" to "success", "count" to isolatedBindings.size),
                        )
                    }
                }

                "binding_confirm" -> {
                    // The pending-bind and awaiting-confirm markers for this PC are cleared
                    // whatever the result, so a later 4008 is no longer treated as this bind.
                    msg.payload?.let { payload ->
                        val success = payload.optBoolean("success", false)
                        val pcPeerID = payload.optString("pcPeerID", "")
                        val bindingId = payload.optString("bindingId", "")
                        val errorMsg = payload.optString("message", "")
                        if (pendingBindPcPeerID == pcPeerID) pendingBindPcPeerID = null
                        awaitingRebindConfirm.remove(pcPeerID)
                        TransferLog.w(LOG_TAG, "✅ [BINDING_CONFIRM] success=$success, pcPeerID=${pcPeerID.take(8)}..., " +
                            "bindingId=$bindingId, message=$errorMsg, " +
                            "recentlyUnbound=${recentlyUnboundDevices.contains(pcPeerID)}, " +
                            "alreadyInBindings=${bindings.containsKey(pcPeerID)}, " +
                            "alreadyInAllBindedDevices=${allBindedDevices.containsKey(pcPeerID)}")
                        if (success) {
                            // 刚被用户解绑的 PC 又发来绑定确认时忽略
                            if (recentlyUnboundDevices.contains(pcPeerID)) {
                                TransferLog.w(TAG, "Binding confirmed but ${pcPeerID.take(8)}... is recently unbound " +
                                    "(PC auto-rebind?), ignoring")
                                return@post
                            }

                            // 本地已有该 pcPeerID 的绑定时按 rebind 上报
                            val previouslyBound = bindings.containsKey(pcPeerID)
                            // When pcDeviceInfo is absent the binding is still stored, but
                            // allBindedDevices is not updated for this PC.
                            val bindingInfo = payload.optJSONObject("pcDeviceInfo")
                                ?.let { DeviceInfo.fromJson(it) }
                                ?.also {
                                    // deviceId 与 allBindedDevices 的 key 保持一致
                                    it.deviceId = pcPeerID
                                }
                                ?.also {
                                    it.isOnline = true
                                }
                                ?.also { keepFreshDeviceNameIfNeeded(it) }
                                ?.also { keepHandshakedCapabilityIfNeeded(it) }

                            val binding = BindingInfo(
                                bindingId = bindingId,
                                pcPeerID = pcPeerID,
                                isOnline = true,
                                pcDeviceInfo = bindingInfo
                            )

                            bindings[pcPeerID] = binding
                            bindingInfo?.let { allBindedDevices[it.deviceId] = it }
                            TransferLog.w(TAG, "📋 [BINDING_CONFIRM] Binding stored: pcPeerID=${pcPeerID.take(8)}..., " +
                                "pcDeviceName=${bindingInfo?.deviceName}, " +
                                "pcIpList=${bindingInfo?.ipList}, " +
                                "totalBindings=${bindings.size}, " +
                                "totalAllBindedDevices=${allBindedDevices.size}")
                            listener?.onBindingConfirmed(binding)
                            tryFlushPendingIpModifyConfig()
                            reportProto(
                                "tf_proto_wss_bind_pc_result",
                                TransferEvents.dimOf(
                                    "result" to if (previouslyBound) "rebind" else "success",
                                    "code" to "",
                                    "reason" to errorMsg,
                                ),
                            )
                            // 绑定成功是配对的结束点
                            if (TransferFunnelSession.finishPair()) {
                                TransferReport.report(
                                    "tf_pair_success_new",
                                    mapOf(
                                        "dimension" to TransferEvents.dimOf(
                                            "source" to TransferFunnelSession.sourceOrEmpty(),
                                            "connectDuration_ms" to TransferFunnelSession.connectDurationMs(),
                                            "pairDuration_ms" to TransferFunnelSession.pairDurationMs(),
                                        ),
                                    ),
                                )
                            }
                        } else {
                            TransferLog.w(TAG, "❌ [BINDING_CONFIRM] Binding failed: pcPeerID=${pcPeerID.take(8)}..., message=$errorMsg")
                            listener?.onBindingFailed(pcPeerID, errorMsg)
                            // The first match wins; for example "error 4008 exists" gives "4008",
                            // and "Network timeout" gives "network".
                            val codeDim = when {
                                errorMsg.contains("4008") -> "4008"
                                errorMsg.contains("4005") -> "4005"
                                errorMsg.contains("network", ignoreCase = true) -> "network"
                                else -> "other"
                            }
                            reportProto(
                                "tf_proto_wss_bind_pc_result",
                                TransferEvents.dimOf(
                                    "result" to "fail",
                                    "code" to codeDim,
                                    "reason" to errorMsg,
                                ),
                            )
                            // 绑定失败是配对的失败结束点
                            if (TransferFunnelSession.finishPair()) {
                                val reason = TransferEvents.normalizePairFailReason(errorMsg)
                                TransferReport.report(
                                    "tf_pair_fail_new",
                                    mapOf(
                                        "dimension" to TransferEvents.dimOf("reason" to reason),
                                        "reason" to reason,
                                    ),
                                )
                            }
                        }
                    }
                }

                "modify_config" -> {
                    msg.payload?.let { payload ->
                        val success = payload.optBoolean("success", false)
                        val bindingId = payload.optString("bindingId", "")
                        // 自己发出的 modify_config 的回包（from = 本机 deviceId）不更新缓存
                        val isSelfEcho = msg.from != null && msg.from == deviceInfo?.deviceId
                        if (isSelfEcho) {
                            TransferLog.i(TAG, "Modify config response from self, skip cache update " +
                                "(bindingId=$bindingId, success=$success)")
                            if (pendingModifyConfigAtMs > 0L) {
                                pendingModifyConfigAtMs = 0L
                                handler.removeCallbacks(modifyConfigTimeoutRunnable)
                                reportProto(
                                    "tf_proto_wss_modify_config_result",
                                    if (success) TransferEvents.dimOf("result" to "success", "code" to "")
                                    else TransferEvents.dimOf("result" to "fail", "code" to payload.optString("message", "")),
                                )
                            }
                            return@post
                        }
                        if (success) {
                            val config = BindingConfig.fromJson(payload)
                            // Bindings are looked up by bindingId with a linear search; an unknown
                            // id changes nothing locally, but onConfigModified still fires.
                            val binding = bindings.values.find { it.bindingId == bindingId }
                            if (binding != null) {
                                bindings[binding.pcPeerID] = binding.copy(config = config)
                            }
                            TransferLog.i(TAG, "Modify config success: bindingId=$bindingId")
                            listener?.onConfigModified(bindingId, config)
                            if (pendingModifyConfigAtMs > 0L) {
                                pendingModifyConfigAtMs = 0L
                                handler.removeCallbacks(modifyConfigTimeoutRunnable)
                                reportProto(
                                    "tf_proto_wss_modify_config_result",
                                    TransferEvents.dimOf("result" to "success", "code" to ""),
                                )
                            }
                        } else {
                            val errorMsg = payload.optString("message", "")
                            TransferLog.w(TAG, "Modify config failed: $errorMsg")
                            listener?.onConfigModifyFailed(bindingId, errorMsg)
                            if (pendingModifyConfigAtMs > 0L) {
                                pendingModifyConfigAtMs = 0L
                                handler.removeCallbacks(modifyConfigTimeoutRunnable)
                                reportProto(
                                    "tf_proto_wss_modify_config_result",
                                    TransferEvents.dimOf("result" to "fail", "code" to errorMsg),
                                )
                            }
                        }
                    }
                }

                "config_update" -> {
                    // 对端推送的配置变更（可能携带新的 ipList），更新本地缓存
                    msg.payload?.let { payload ->
                        val bindingId = payload.optString("bindingId", "")
                        val fromTarget = msg.from

                        // A push that originated from this device is ignored, so it cannot
                        // overwrite the local cache with its own echo.
                        if (fromTarget != null && fromTarget == deviceInfo?.deviceId) {
                            TransferLog.i(TAG, "Config update from self, ignore (bindingId=$bindingId)")
                            return@post
                        }

                        val config = BindingConfig.fromJson(payload)
                        val pcIpList = config.ipList.filter { it.isNotBlank() }.distinct()

                        var pcPeerID: String? = null
                        val existing = bindings.values.find { it.bindingId == bindingId }
                        if (existing != null) {
                            pcPeerID = existing.pcPeerID
                            // 只有推送携带了非空 ipList 时才覆盖设备的 IP
                            if (pcIpList.isNotEmpty()) {
                                // Both the binding's device object and the allBindedDevices entry
                                // are updated; they may be the same object when both came from one
                                // query_bindings reply.
                                existing.pcDeviceInfo?.ipList = pcIpList
                                allBindedDevices[existing.pcPeerID]?.ipList = pcIpList
                            }

                            bindings[pcPeerID] = existing.copy(
                                config = config
                            )
                        }

                        val pcPeerIDShort = pcPeerID?.take(8)
                        TransferLog.i(
                            TAG,
                            "Config update received: bindingId=$bindingId, " +
                                    "pcPeerID=$pcPeerIDShort, latestPcIps=$pcIpList"
                        )
                        // onConfigUpdated fires even for an unknown bindingId, while
                        // onPcIpListUpdated requires both a known binding and a non-empty IP list.
                        listener?.onConfigUpdated(bindingId, config)
                        reportProto(
                            "tf_proto_wss_config_update_received",
                            TransferEvents.dimOf("fields" to configUpdateFields(payload)),
                        )

                        // 通知上层 PC 的 IP 已更新
                        if (pcIpList.isNotEmpty() && pcPeerID != null) {
                            TransferLog.i(
                                TAG,
                                "Config update 携带 ipList: pcPeerID=${pcPeerID.take(8)}..., " +
                                        "ips=$pcIpList"
                            )
                            listener?.onPcIpListUpdated(pcPeerID, pcIpList)
                        }
                    }
                }

                "unbind" -> {
                    msg.payload?.let { payload ->
                        val success = payload.optBoolean("success", false)
                        val pcPeerID = payload.optString("pcPeerID", "")
                        // The recently-unbound marker is removed on both success and failure, so
                        // later peers and binding messages for this PC are accepted again.
                        if (success) {
                            bindings.remove(pcPeerID)
                            allBindedDevices.remove(pcPeerID)
                            recentlyUnboundDevices.remove(pcPeerID)
                            TransferLog.i(TAG, "Unbind success: $pcPeerID")
                            listener?.onUnbindSuccess(pcPeerID)
                        } else {
                            val errorMsg = payload.optString("message", "")
                            recentlyUnboundDevices.remove(pcPeerID)
                            TransferLog.w(TAG, "Unbind failed: $errorMsg")
                            listener?.onUnbindFailed(pcPeerID, errorMsg)
                        }
                    }
                }

                "message" -> {
                    // The sender is taken from the envelope, or else from the payload; messages
                    // without a sender or payload are dropped.
                    val from = msg.from ?: msg.payload?.optString("from")
                    if (from != null) {
                        // 能力握手消息（hello/ack）在这里消费，不交给业务层
                        val payload = msg.payload
                        if (payload != null) {
                            if (!handleCapabilityExchange(from, payload)) {
                                listener?.onMessageReceived(from, payload)
                            }
                        }
                    }
                }

                "get_aes_key" -> {
                    // Missing fields are passed to the listener as empty strings.
                    val keyB64 = msg.payload?.optString("keyB64")
                    val password = msg.payload?.optString("password")
                    listener?.onAesKeyReceived(password ?: "", keyB64 ?: "")
                }

                "request_connection" -> {
                    msg.payload?.let { payload ->
                        // 带 agree 字段的是对端对连接请求的回复
                        if (payload.has("agree")) {
                            val agree = payload.optBoolean("agree", false)
                            val fromPeer = msg.from
                            if (fromPeer != null) {
                                TransferLog.w(LOG_TAG, "🔗 [REQUEST_CONNECTION] Response received: " +
                                    "from=${fromPeer.take(8)}..., agree=$agree")
                                // The result is reported only while a request is outstanding, so
                                // duplicate or unsolicited replies do not add events.
                                if (pendingRequestConnectionAtMs > 0L) {
                                    pendingRequestConnectionAtMs = 0L
                                    handler.removeCallbacks(requestConnectionTimeoutRunnable)
                                    reportProto(
                                        "tf_proto_wss_request_connection_result",
                                        TransferEvents.dimOf(
                                            "result" to if (agree) "accepted" else "rejected",
                                            "reason" to if (agree) "" else "rejected",
                                        ),
                                    )
                                }
                                // The internal listener is always told the raw result; the public
                                // listener gets accepted or rejected, with a null reason.
                                internalListener?.onConnectionResponse(fromPeer, agree)
                                if (agree) listener?.onConnectionAccepted(fromPeer)
                                else listener?.onConnectionRejected(fromPeer, null)
                            }
                        } else {
                            // 收到对端发来的连接请求
                            val fromTarget = msg.from ?: payload.optString("from", null)
                            if (fromTarget != null) {
                                // 优先使用绑定列表中的 DeviceInfo
                                val device = allBindedDevices[fromTarget]
                                    ?: DeviceInfo(fromTarget, "Unknown", "pc", "unknown", emptyList())
                                TransferLog.w(LOG_TAG, "🔗 [REQUEST_CONNECTION] Request received: " +
                                    "from=${fromTarget.take(8)}..., knownDevice=${allBindedDevices.containsKey(fromTarget)}, " +
                                    "deviceName=${device.deviceName}")
                                internalListener?.onConnectionRequest(fromTarget)
                                listener?.onConnectionRequest(device)
                            }
                        }
                    }
                }

                "ice" -> {
                    // Dropped without a sender; a missing sdpMid is passed as null and a missing
                    // sdpMLineIndex as 0.
                    msg.from?.let { fromPeer ->
                        msg.payload?.optJSONObject("ice")?.let { iceObj ->
                            val candidate = iceObj.optString("candidate") ?: return@let
                            val sdpMid = iceObj.optString("sdpMid", null)
                            val sdpMLineIndex = iceObj.optInt("sdpMLineIndex", 0)
                            internalListener?.onIceReceived(
                                fromPeer,
                                IceCandidate(candidate, sdpMLineIndex, sdpMid)
                            )
                            listener?.onIceCandidate(fromPeer, candidate, sdpMid, sdpMLineIndex)
                        }
                    }
                }

                "sdp" -> {
                    msg.from?.let { fromPeer ->
                        msg.payload?.optJSONObject("sdp")?.let { sdpObj ->
                            val sdpType = sdpObj.optString("type", "offer")
                            val sdpStr = sdpObj.optString("sdp") ?: return@let

                            if (sdpType == "offer") {
                                internalListener?.onSdpReceived(fromPeer, sdpStr, SdpType.OFFER)
                                listener?.onOffer(fromPeer, sdpStr)
                            } else {
                                internalListener?.onSdpReceived(fromPeer, sdpStr, SdpType.ANSWER)
                                listener?.onAnswer(fromPeer, sdpStr)
                            }
                        }
                    }
                }

                "error" -> {
                    // The code defaults to 0 and the message to "Unknown error". A 4008 is
                    // consumed only when a bind is pending; otherwise it reaches onError as
                    // "[4008] …".
                    val code = msg.payload?.optInt("code", 0) ?: 0
                    val errorMessage = msg.payload?.optString("message")?.takeIf { it.isNotEmpty() } ?: "Unknown error"
                    if (code == ERR_BINDING_ALREADY_EXISTS && handleBindingAlreadyExists(errorMessage)) return@post
                    listener?.onError("[$code] $errorMessage")
                }

                else -> {
                    TransferLog.w(TAG, "Unhandled message type: ${msg.type}")
                }
            }
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to parse message: ${e.message}", e)
        }
    }

    /**
     * Called from onClose on the socket thread. It always clears the connection flags and marks
     * devices offline, then chooses between giving up (kicked or no device info), waiting for the
     * network, scheduling a reconnect, or stopping once the budget is used up.
     */
    internal fun handleDisconnect() {
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "handleDisconnect ignored: instance is disposed or stale")
            return
        }
        TransferLog.w(
            LOG_TAG,
            "\uD83D\uDC94 handleDisconnect (instance=$instanceId, " +
                "alive=${LIVE_INSTANCES.size}, attempts=$reconnectAttempts, " +
                "kickedSilently=${kickedSilently.get()})",
        )

        // 同时清除 isConnected / isConnecting，否则后续重连会被 "Already connected or connecting" 拦下
        isConnected.set(false)
        isConnecting.set(false)
        stopHeartbeat()

        // Devices are only flagged offline here; onDeviceListUpdated is not called, only
        // onDisconnected.
        allBindedDevices.values.forEach { it.isOnline = false }
        // listener 回调切到主线程
        handler.post {
            if (!isActiveOwner()) return@post
            listener?.onDisconnected()
        }

        // 被踢后不再重连，让挤掉本实例的连接保留
        if (kickedSilently.get()) {
            TransferLog.w(LOG_TAG, "\uD83D\uDC94 kickedSilently=true \u2192 放弃重连，结束本实例")
            return
        }

        if (deviceInfo == null) {
            TransferLog.i(LOG_TAG, "handleDisconnect: deviceInfo is null, skip reconnect")
            return
        }

        // No attempt is spent while offline; the NetworkCallback's onAvailable sees
        // waitingForNetwork and calls triggerReconnectOnNetworkAvailable.
        if (!hasNetwork.get()) {
            TransferLog.w(LOG_TAG, "handleDisconnect: no network available, waiting for network to recover")
            waitingForNetwork.set(true)
            handler.post {
                if (!isActiveOwner()) return@post
                listener?.onWaitingForNetwork()
            }
            return
        }

        // Each disconnect while under budget raises both counters and schedules one attempt after
        // the fixed RECONNECT_DELAY, with no backoff; for example attempts 2 becomes 3 and an
        // alarm is set 5 s out.
        if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
            reconnectAttempts++
            reconnectAttemptSeq++
            TransferLog.i(TAG, "Reconnecting in ${RECONNECT_DELAY}ms via AlarmManager " +
                "(attempt $reconnectAttempts/$MAX_RECONNECT_ATTEMPTS)")
            scheduleReconnectAlarm(RECONNECT_DELAY)
        } else {
            TransferLog.w(TAG, "Reached MAX_RECONNECT_ATTEMPTS=$MAX_RECONNECT_ATTEMPTS, stop periodic reconnect, waiting for network change")
            // Once the budget is spent, only network recovery or resetReconnectBudget plus an
            // explicit connect() can bring the connection back.
            waitingForNetwork.set(true)
            handler.post {
                if (!isActiveOwner()) return@post
                listener?.onReconnectFailed()
            }
        }
    }

    // ==================== Private: Heartbeat ====================
    // AlarmManager 精确闹钟 + 动态注册在 applicationContext 上的 BroadcastReceiver；
    // AlarmManager 不可用或调度失败时回退到 Handler.postDelayed。

    internal fun startHeartbeat() {
        // Sends one ping at once, then relies on the alarm receiver (or the Handler fallback) to
        // ping every HEARTBEAT_INTERVAL.
        if (!isActiveOwner()) return
        TransferLog.i(TAG, "startHeartbeat - sending first ping immediately")
        try {
            webSocketClient?.sendPing()
            TransferLog.i(TAG, "Sent first WebSocket ping")
        } catch (e: Exception) {
            TransferLog.w(TAG, "Failed to send first ping: ${e.message}")
        }
        ensureHeartbeatReceiver()
        scheduleNextHeartbeatAlarm()
    }

    /**
     * Called on every disconnect, so the heartbeat receiver is unregistered and then registered
     * again on the next open.
     */
    private fun stopHeartbeat() {
        TransferLog.d(TAG, "stopHeartbeat")
        handler.removeCallbacks(heartbeatRunnable)
        cancelHeartbeatAlarm()
        unregisterHeartbeatReceiver()
    }

    /**
     * Each ping schedules the next one only while connected, so the chain ends by itself after a
     * disconnect.
     */
    private fun sendHeartbeat() {
        if (!isActiveOwner()) return
        if (isConnected.get()) {
            try {
                webSocketClient?.sendPing()
                TransferLog.i(TAG, "Sent WebSocket ping")
            } catch (e: Exception) {
                TransferLog.w(TAG, "Failed to send ping: ${e.message}")
            }
            scheduleNextHeartbeatAlarm()
        } else {
            TransferLog.w(TAG, "sendHeartbeat skipped - not connected")
        }
    }

    private fun ensureHeartbeatReceiver() {
        if (!isActiveOwner()) return
        if (heartbeatReceiverRegistered) return

        val am = alarmManager
        if (am == null) {
            TransferLog.w(TAG, "AlarmManager 不可用，心跳回退到 Handler.postDelayed")
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
            return
        }

        // The action check, together with the per-instance action string, keeps other instances'
        // heartbeat broadcasts from driving this one.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent?) {
                if (!isActiveOwner()) return
                if (intent?.action == heartbeatAction) sendHeartbeat()
            }
        }
        val filter = IntentFilter(heartbeatAction)
        try {
            // Android 14+ (API 34) 必须声明接收器导出意图；该广播是应用内自发广播，NOT_EXPORTED 即可。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                context.applicationContext.registerReceiver(receiver, filter)
            }
            heartbeatReceiver = receiver
            heartbeatReceiverRegistered = true

            // FLAG_IMMUTABLE is added from API 23 on; FLAG_UPDATE_CURRENT reuses the same
            // PendingIntent for each reschedule.
            val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // Request code 0 is shared by every instance; the PendingIntents stay distinct because
            // Intent matching includes the per-instance action string.
            val intent = Intent(heartbeatAction).setPackage(context.packageName)
            heartbeatPendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                0,
                intent,
                pendingFlags,
            )
            TransferLog.i(TAG, "心跳广播接收器已注册: $heartbeatAction")
        } catch (e: Exception) {
            TransferLog.w(TAG, "注册心跳接收器失败，回退到 Handler: ${e.message}")
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
        }
    }

    private fun scheduleNextHeartbeatAlarm() {
        if (!isActiveOwner()) return
        val am = alarmManager
        val pi = heartbeatPendingIntent
        if (am == null || pi == null) {
            // 没有 AlarmManager / PendingIntent 就退到 Handler
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
            return
        }
        // The trigger time is relative to elapsedRealtime, so it is unaffected by changes to the
        // wall clock, and ELAPSED_REALTIME_WAKEUP wakes the device.
        val triggerAt = SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL
        try {
            // From API 23: an exact alarm allowed while idle, dropping to an inexact idle-allowed
            // alarm on SecurityException; before that setExact. Any other failure falls back to
            // the Handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // 缺少精确闹钟权限时抛 SecurityException，降级为非精确闹钟
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                } catch (e: SecurityException) {
                    TransferLog.w(TAG, "精确闹钟无权限，降级 setAndAllowWhileIdle: ${e.message}")
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                }
            } else {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "调度心跳 alarm 失败，回退 Handler: ${e.message}")
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
        }
    }

    private fun cancelHeartbeatAlarm() {
        try {
            val pi = heartbeatPendingIntent
            if (pi != null) {
                alarmManager?.cancel(pi)
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "取消心跳 alarm 失败: ${e.message}")
        }
    }

    private fun unregisterHeartbeatReceiver() {
        if (!heartbeatReceiverRegistered) return
        try {
            heartbeatReceiver?.let { context.applicationContext.unregisterReceiver(it) }
        } catch (e: Exception) {
            TransferLog.w(TAG, "注销心跳接收器失败: ${e.message}")
        }
        heartbeatReceiver = null
        heartbeatReceiverRegistered = false
    }

    // ==================== Private: Reconnect via AlarmManager ====================
    // 接收器注册在 applicationContext 上，disconnect() 时取消 alarm 并注销接收器。

    /**
     * 确保重连广播接收器已注册（注册在 Application Context 上）。
     */
    private fun ensureReconnectReceiver() {
        // Without AlarmManager no receiver or PendingIntent is created, so scheduleReconnectAlarm
        // finds the PendingIntent null and uses the Handler fallback.
        if (!isActiveOwner()) return
        if (reconnectReceiverRegistered) return

        val am = alarmManager
        if (am == null) {
            TransferLog.w(TAG, "AlarmManager 不可用，重连回退到 Handler.postDelayed")
            return
        }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent?) {
                if (intent?.action != reconnectAction) return
                TransferLog.i(LOG_TAG, "🔁 重连 alarm 触发 (instance=$instanceId, " +
                    "alive=${LIVE_INSTANCES.size})")
                // 已失效、已连接/连接中或重连次数用尽时跳过
                if (!isActiveOwner() || isConnected.get() || isConnecting.get() ||
                    reconnectAttempts >= MAX_RECONNECT_ATTEMPTS
                ) {
                    TransferLog.i(LOG_TAG, "重连 alarm 触发但已连接/连接中，跳过")
                    return
                }
                val d = deviceInfo ?: return
                // The reason records which attempt fired, for example "alarm-reconnect#3".
                lastConnectReason = "alarm-reconnect#$reconnectAttempts"
                connect(d)
            }
        }
        val filter = IntentFilter(reconnectAction)
        try {
            // Android 14+ (API 34) 必须声明接收器导出意图；该广播是应用内自发广播，NOT_EXPORTED 即可。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.applicationContext.registerReceiver(
                    receiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED,
                )
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                context.applicationContext.registerReceiver(receiver, filter)
            }
            reconnectReceiver = receiver
            reconnectReceiverRegistered = true

            val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val pi = Intent(reconnectAction).setPackage(context.packageName)
            reconnectPendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                0,
                pi,
                pendingFlags,
            )
            TransferLog.i(TAG, "重连广播接收器已注册: $reconnectAction")
        } catch (e: Exception) {
            TransferLog.w(TAG, "注册重连接收器失败: ${e.message}")
        }
    }

    /**
     * 调度一次 [delayMs] 毫秒后的重连；AlarmManager 不可用或调度失败时回退到 Handler。
     */
    private fun scheduleReconnectAlarm(delayMs: Long) {
        // The budget is checked after handleDisconnect has already raised reconnectAttempts, so
        // the check runs against the new count.
        if (!isActiveOwner() || reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) return
        ensureReconnectReceiver()

        val am = alarmManager
        val pi = reconnectPendingIntent
        if (am == null || pi == null) {
            TransferLog.w(LOG_TAG, "AlarmManager/PendingIntent 不可用，重连回退 Handler.postDelayed")
            scheduleReconnectFallback(delayMs, "handler-fallback")
            return
        }

        // 先取消上一次的重连 alarm
        try { am.cancel(pi) } catch (_: Exception) {}

        // The same exact, inexact and Handler fallback chain as the heartbeat alarm, using the
        // reconnect PendingIntent.
        val triggerAt = SystemClock.elapsedRealtime() + delayMs
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                } catch (e: SecurityException) {
                    TransferLog.w(TAG, "重连精确闹钟无权限，降级 setAndAllowWhileIdle: ${e.message}")
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                }
            } else {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
            }
        } catch (e: Exception) {
            TransferLog.w(LOG_TAG, "调度重连 alarm 失败，回退 Handler: ${e.message}")
            scheduleReconnectFallback(delayMs, "handler-onError")
        }
    }

    /**
     * The lateinit self-reference lets the Runnable remove itself from the set when it runs, so
     * the set only holds pending fallbacks.
     */
    private fun scheduleReconnectFallback(delayMs: Long, reason: String) {
        // 每次新建的 Runnable 都登记到集合里，执行时移除；cancelReconnectFallbacks() 统一清理。
        lateinit var runnable: Runnable
        runnable = Runnable {
            reconnectFallbackRunnables.remove(runnable)
            // The same skip conditions as the reconnect alarm receiver.
            if (!isActiveOwner() || isConnected.get() || isConnecting.get() ||
                reconnectAttempts >= MAX_RECONNECT_ATTEMPTS
            ) return@Runnable
            val d = deviceInfo ?: return@Runnable
            lastConnectReason = "$reason#$reconnectAttempts"
            connect(d)
        }
        reconnectFallbackRunnables.add(runnable)
        handler.postDelayed(runnable, delayMs)
    }

    private fun cancelReconnectFallbacks() {
        // Removes each pending fallback from the handler before the set is cleared.
        reconnectFallbackRunnables.forEach { handler.removeCallbacks(it) }
        reconnectFallbackRunnables.clear()
    }

    /** 取消已排队的重连（alarm 与 Handler 兜底） */
    internal fun cancelReconnectAlarm() {
        // Clears both kinds of queued reconnect but leaves the receiver registered; only
        // disconnect() unregisters it.
        cancelReconnectFallbacks()
        try {
            val pi = reconnectPendingIntent
            if (pi != null) {
                alarmManager?.cancel(pi)
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "取消重连 alarm 失败: ${e.message}")
        }
    }

    private fun unregisterReconnectReceiver() {
        if (!reconnectReceiverRegistered) return
        try {
            reconnectReceiver?.let { context.applicationContext.unregisterReceiver(it) }
        } catch (e: Exception) {
            TransferLog.w(TAG, "注销重连接收器失败: ${e.message}")
        }
        reconnectReceiver = null
        reconnectReceiverRegistered = false
    }

    // ==================== Private: Network Detection ====================

    /**
     * 注册 NetworkCallback，监听网络可用性变化。
     * 网络恢复时自动触发重连。
     */
    private fun ensureNetworkCallback() {
        // Registered once per instance; the callback object keeps its own set of networks so that
        // hasNetwork reflects whether any network remains.
        if (!isActiveOwner()) return
        if (networkCallbackRegistered) return

        val cm = connectivityManager
        if (cm == null) {
            TransferLog.w(TAG, "ConnectivityManager 不可用，跳过网络监听")
            return
        }

        val callback = object : ConnectivityManager.NetworkCallback() {
            // With several networks up, losing one keeps hasNetwork true; for example Wi-Fi and
            // cellular up, Wi-Fi lost, cellular still listed.
            private val availableNetworks =
                Collections.newSetFromMap(ConcurrentHashMap<Network, Boolean>())

            override fun onAvailable(network: Network) {
                if (!isActiveOwner()) return
                availableNetworks.add(network)
                val wasHasNetwork = hasNetwork.getAndSet(true)
                TransferLog.i(TAG, "Network available: $network, prev=$wasHasNetwork")
                // 上次无网络（真正恢复）或正在等待网络时触发重连；
                // connect() 内部已有 isConnected/isConnecting 检查。
                if (!wasHasNetwork || waitingForNetwork.get()) {
                    triggerReconnectOnNetworkAvailable()
                }
                // Called directly on the callback thread rather than posted to handler, unlike the
                // other listener callbacks.
                listener?.onLocalNetworkChanged() // 网络变化，业务层可刷新 IP
            }

            override fun onLost(network: Network) {
                if (!isActiveOwner()) return
                TransferLog.w(TAG, "Network lost: $network")
                // hasNetwork is cleared only when no available network remains; the next onAvailable sets it again.
                availableNetworks.remove(network)
                // Cleared only when no tracked network remains.
                hasNetwork.set(availableNetworks.isNotEmpty())
            }

            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                if (!isActiveOwner()) return
                val hasValidated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                if (!hasValidated) {
                    TransferLog.d(TAG, "Network capabilities changed but not validated yet: $network")
                }
            }
        }

        try {
            // Matches any network with INTERNET capability; the callback fires for each such
            // network.
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            cm.registerNetworkCallback(request, callback)
            networkCallback = callback
            networkCallbackRegistered = true

            // 初始化 hasNetwork 状态：从当前活跃网络判断
            hasNetwork.set(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Initial value from the active network, read once at registration; later
                    // changes come only through onAvailable and onLost.
                    val active = cm.activeNetwork
                    val caps = if (active != null) cm.getNetworkCapabilities(active) else null
                    caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                } else {
                    @Suppress("DEPRECATION")
                    val info = cm.activeNetworkInfo
                    info?.isConnected == true
                }
            )
            TransferLog.i(TAG, "NetworkCallback 已注册, current hasNetwork=${hasNetwork.get()}")
        } catch (e: Exception) {
            TransferLog.w(TAG, "注册 NetworkCallback 失败: ${e.message}")
        }
    }

    private fun unregisterNetworkCallback() {
        if (!networkCallbackRegistered) return
        try {
            networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        } catch (e: Exception) {
            TransferLog.w(TAG, "注销 NetworkCallback 失败: ${e.message}")
        }
        networkCallback = null
        networkCallbackRegistered = false
    }

    /**
     * 网络恢复时的重连入口：NetworkCallback 不在主线程回调，这里切到主线程再 connect()。
     */
    private fun triggerReconnectOnNetworkAvailable() {
        // Unlike the alarm and fallback paths it ignores the attempt budget, so network recovery
        // can reconnect after the budget is spent; a successful open then resets the budget.
        if (!isActiveOwner()) return
        handler.post {
            if (!isActiveOwner() || isConnected.get() || isConnecting.get()) return@post
            if (kickedSilently.get()) return@post
            val d = deviceInfo ?: return@post
            lastConnectReason = "network-onAvailable"
            connect(d)
        }
    }

    // ==================== Private: SSL ====================

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    private fun createSSLSocketFactory(): SSLSocketFactory {
        // Null key managers, trust managers and random source make SSLContext.init use the
        // platform defaults.
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, null, null)
        return sslContext.socketFactory
    }

    // ==================== Constants ====================

    companion object {
        private const val TAG = "SignalingClient"
        /**
         * Interval between pings scheduled by the heartbeat alarm or its Handler fallback.
         */
        private const val HEARTBEAT_INTERVAL = 30000L // 心跳间隔 30s
        /**
         * Fixed delay before each scheduled reconnect, with no backoff between attempts.
         */
        private const val RECONNECT_DELAY = 5000L
        /**
         * Compared by handleDisconnect, scheduleReconnectAlarm and both reconnect entry points;
         * disconnect() and a kick set reconnectAttempts to this value to block them.
         */
        private const val MAX_RECONNECT_ATTEMPTS = 10
        // 服务端错误码：绑定关系已存在
        private const val ERR_BINDING_ALREADY_EXISTS = 4008

        /**
         * Payload key to report label table used by configUpdateFields; it has a single entry.
         */
        private val CONFIG_UPDATE_FIELD_LABELS = listOf(
            "enableAutoBackup" to "autoBackup",
        )

        /** 心跳 / 重连广播 action 的序号，避免多实例的 IntentFilter 冲突 */
        private val alarmSeq = AtomicInteger(0)

        /**
         * Source of instanceId; the first instance gets 1, and ids are never reused.
         */
        private val INSTANCE_SEQ = AtomicInteger(0)

        /**
         * 当前仍未 [disconnect] 的全部实例，正常情况下同一身份最多 1 个。
         */
        internal val LIVE_INSTANCES: MutableSet<SignalingClient> =
            Collections.newSetFromMap(ConcurrentHashMap())

        /**
         * 当前 owner 索引：每组 (accountId, accountType, clientGuid) 最多 1 个 active 实例。
         * 构造时覆盖，disconnect 时移除。
         */
        private val ACTIVE_BY_IDENTITY = IdentityOwnerRegistry<SignalingClient>()
        /**
         * Makes claiming the owner slot, joining LIVE_INSTANCES and scanning for stale instances
         * one step, so two constructors for the same identity see each other.
         */
        private val IDENTITY_LIFECYCLE_LOCK = Any()

        /**
         * 当前存活实例的快照，仅做只读观测。
         */
        @JvmStatic
        fun snapshotLiveInstances(): String {
            // The set is copied first so the snapshot is taken from one consistent list while
            // other threads add or remove instances.
            val snapshot = LIVE_INSTANCES.toList()
            if (snapshot.isEmpty()) return "[]"
            return snapshot.joinToString(prefix = "[", postfix = "]") { it.snapshotSelf() }
        }
    }
}
