/*
 * Handles one WebSocket connection for a SignalingClient and forwards its events to that owner.
 * Each instance carries a generation, and every callback first checks owner.isCurrentSocket, so
 * events from a replaced socket are dropped before they touch shared state. On open it marks the
 * owner connected, resets the retry counters, reports connect metrics, starts the heartbeat,
 * registers the device and arms a 30-second registration timeout. On close and error it reports
 * metrics and hands control back to the owner. Listener calls are posted to the owner's handler
 * and checked again there, because the socket may be replaced before the post runs.
 */
package com.tencent.ep.transfer.signaling

import android.os.Build
import android.os.SystemClock

import com.tencent.ep.transfer.log.TransferLog

import java.net.URI

import javax.net.ssl.SSLParameters

import org.java_websocket.WebSocket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake

/**
 * WebSocket 客户端实现
 */
class SignalingWebSocket(
    serverUri: URI,
    private val generation: Long,
    private val authUrl: String,
    private val owner: SignalingClient,
    private val deviceInfo: DeviceInfo
) : WebSocketClient(serverUri) {
    
    override fun onOpen(handshakedata: ServerHandshake) {
        // 【生命周期关口】过期连接的 onOpen 必须在读写 isConnected/埋点/起心跳之前拒绝。
        if (!owner.isCurrentSocket(this, generation)) {
            TransferLog.w(owner.LOG_TAG, "Ignoring stale WebSocket onOpen (generation=$generation)")
            // Any failure while closing the stale socket is ignored, since that socket is
            // discarded either way.
            try { close() } catch (_: Throwable) {}
            return
        }
        TransferLog.i(owner.LOG_TAG, "WebSocket connected, sending device info... (instance=${owner.instanceId}, alive=${SignalingClient.LIVE_INSTANCES.size})")
        owner.isConnected.set(true)
        owner.isConnecting.set(false)

        // 【埋点】连接结果：success / duration / attempt
        val connectDuration = if (owner.connectStartAtMs > 0L) {
            SystemClock.elapsedRealtime() - owner.connectStartAtMs
        } else 0L
        // Read before the reset below so that the reports carry the attempt that succeeded; for
        // example, after two network recoveries the seq is 2, and both events are sent with
        // attempt=2.
        val attempt = owner.reconnectAttemptSeq
        // 连接成功后重置重连计数器
        owner.reconnectAttempts = 0
        owner.reconnectAttemptSeq = 0
        owner.connectedAtMs = SystemClock.elapsedRealtime()
        owner.reportProto(
            "tf_proto_wss_connect_result",
            com.tencent.ep.transfer.report.TransferEvents.dimOf(
                "result" to "success",
                "reason" to "",
                "duration_ms" to connectDuration,
                "attempt" to attempt.coerceAtLeast(0)
            )
        )
        // 重连尝试成功埋点（仅在 attempt>0 时这是"第 N 次重连成功"；attempt=0 表示首次连接）
        if (attempt > 0) {
            owner.reportProto(
                "tf_proto_wss_reconnect_attempt",
                com.tencent.ep.transfer.report.TransferEvents.dimOf(
                    "attempt" to attempt,
                    "result" to "success"
                )
            )
        }

        // 连接成功，清理重连 alarm
        owner.cancelReconnectAlarm()

        // 启动心跳
        owner.startHeartbeat()

        // 每次连接都重新拉一次最新设备信息，覆盖缓存的 owner.deviceInfo
        // 失败时（provider 为 null、返回 null 或抛异常）兜底用已缓存的 owner.deviceInfo
        val fresh = try {
            // Any exception from the provider is caught and turned into null, so a failing
            // provider cannot abort onOpen after the connected flags have already been set.
            owner.freshLocalDeviceProvider?.invoke()
        } catch (e: Exception) {
            TransferLog.w(owner.LOG_TAG, "freshLocalDeviceProvider 失败，回退到缓存 deviceInfo: ${e.message}")
            null
        }
        val info = fresh ?: owner.deviceInfo
        // If there is neither fresh nor cached device info, nothing is registered and no
        // registration timeout is armed, but the heartbeat is already running.
        if (info != null) {
            // 对比上次 onOpen 发出的 IP 列表
            val lastSentIps = owner.lastReportedIpList
            // ipChanged requires an earlier send; on the first onOpen lastReportedIpList is null,
            // so ipChanged is false and no modify_config follows.
            val ipChanged = lastSentIps != null && lastSentIps != info.ipList
            if (fresh != null) {
                // This log fires whenever the fresh list differs from the last one, including the
                // first open, and notes whether a modify_config will follow.
                if (lastSentIps != fresh.ipList) {
                    TransferLog.i(owner.LOG_TAG, "🌐 注册包刷新本机 IP: $lastSentIps -> ${fresh.ipList}${if (ipChanged) " (将补发 modify_config)" else ""}")
                }
                owner.deviceInfo = fresh // 更新缓存供后续消息复用
            }
            // Sends the fresh info when it is available, otherwise the cached info.
            owner.send(SignalingMessage.deviceInfo(info))

            // 记下本次发出的 IP 列表 —— 下次 onOpen 对比用
            owner.lastReportedIpList = info.ipList.toList()

            // 启动注册超时检测（30s）
            owner.registerReported = false
            // registerReported is reset and any earlier timeout removed before posting, so at most
            // one registerTimeoutRunnable from this path is pending for the current registration.
            owner.handler.removeCallbacks(owner.registerTimeoutRunnable)
            owner.handler.postDelayed(owner.registerTimeoutRunnable, 30_000L)

            // 本机 IP 变化时补发 modify_config
            if (ipChanged) {
                // Reached only when a previous onOpen sent a different IP list.
                owner.pendingSyncIpToBindings = info.ipList.toList()
                owner.tryFlushPendingIpModifyConfig()
            }
        }

        // 通知监听器
        owner.handler.post {
            // Checked again inside the post because another socket may become current between
            // posting and running.
            if (!owner.isCurrentSocket(this, generation)) return@post
            owner.listener?.onConnected()
        }
    }

    override fun onMessage(message: String?) {
        // 【生命周期关口】过期连接的消息直接丢弃。
        if (!owner.isCurrentSocket(this, generation)) {
            TransferLog.d(owner.LOG_TAG, "Ignoring stale WebSocket message (generation=$generation)")
            return
        }
        // A null message is silently dropped.
        message?.let { owner.handleMessage(it) }
    }
    
    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        // 【生命周期关口】过期连接的 close 回调直接丢弃，不触发 handleDisconnect。
        if (!owner.isCurrentSocket(this, generation)) {
            TransferLog.d(owner.LOG_TAG, "Ignoring stale WebSocket close (generation=$generation)")
            return
        }
        TransferLog.i(owner.LOG_TAG, "WebSocket closed: code=$code reason=$reason remote=$remote (instance=${owner.instanceId}, alive=${SignalingClient.LIVE_INSTANCES.size})")
        // 标记本次断开原因
        owner.lastDisconnectReason = when {
            owner.kickedSilently.get() -> "auth_fail"
            code == 1000 && !remote -> "manual"
            remote -> "server_close"
            else -> "network"
        }
        // 上报：断开原因 + 本次连接持续时长
        val uptimeMs = if (owner.connectedAtMs > 0L) {
            SystemClock.elapsedRealtime() - owner.connectedAtMs
        } else 0L
        owner.reportProto(
            "tf_proto_wss_disconnect_reason",
            com.tencent.ep.transfer.report.TransferEvents.dimOf(
                "reason" to owner.lastDisconnectReason,
                "lastConnectedDuration" to uptimeMs
            )
        )
        // Runs last, after the disconnect reason has been recorded and reported.
        owner.handleDisconnect()
    }
    
    override fun onError(ex: Exception?) {
        // 【生命周期关口】过期连接的错误同样直接丢弃。
        if (!owner.isCurrentSocket(this, generation)) {
            TransferLog.d(owner.LOG_TAG, "Ignoring stale WebSocket error (generation=$generation)")
            return
        }
        TransferLog.e(owner.LOG_TAG, "WebSocket error: ${ex?.message} (instance=${owner.instanceId})")
        // Only isConnecting is cleared here; isConnected is not changed in this method.
        owner.isConnecting.set(false)

        // 【埋点】连接失败（仅在尚未 connected 时才上报 fail）
        val connectDuration = if (owner.connectStartAtMs > 0L) {
            SystemClock.elapsedRealtime() - owner.connectStartAtMs
        } else 0L
        // A fail result is reported only before the connection has opened; an error on an
        // established connection produces no connect-result event.
        if (!owner.isConnected.get()) {
            owner.reportProto(
                "tf_proto_wss_connect_result",
                com.tencent.ep.transfer.report.TransferEvents.dimOf(
                    "result" to "fail",
                    "reason" to "network",
                    "duration_ms" to connectDuration,
                    "attempt" to owner.reconnectAttemptSeq
                )
            )
            if (owner.reconnectAttemptSeq > 0) {
                owner.reportProto(
                    "tf_proto_wss_reconnect_attempt",
                    com.tencent.ep.transfer.report.TransferEvents.dimOf(
                        "attempt" to owner.reconnectAttemptSeq,
                        "result" to "fail"
                    )
                )
            }
        }

        // The error text is built from ex?.message, so a null exception yields "Connection error:
        // null".
        owner.handler.post {
            if (!owner.isCurrentSocket(this, generation)) return@post
            owner.listener?.onError("Connection error: ${ex?.message}")
        }
    }
    
    override fun onWebsocketPong(conn: WebSocket, frame: Framedata) {
        // 过期连接的 pong 不必处理
        if (!owner.isCurrentSocket(this, generation)) return
        TransferLog.d(owner.LOG_TAG, "Received pong from server")
    }
    
    override fun onSetSSLParameters(sslParameters: SSLParameters) {
        // super is called only on API 24 (N) and above; below that, this method leaves the
        // SSLParameters unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.onSetSSLParameters(sslParameters)
        }
    }
}
