/*
 * Reacts to network recovery by clearing the owner's backoff state and reconnecting at once. It
 * stops early when the owner is no longer active, is already connected or connecting, or has no
 * cached deviceInfo. When a token refresher is set, the connect step becomes a callback that is
 * posted to the owner's handler and checks those same conditions again, because state can change
 * while the refresh is running.
 */
package com.tencent.ep.transfer.signaling

import com.tencent.ep.transfer.log.TransferLog

/**
 * 网络可用回调：取消挂起的 alarm，把 [SignalingClient.reconnectAttempts] 归零并重连
 * （若注入了 [SignalingClient.reconnectTokenRefresher]，则先刷新 token 再重连）。
 */
internal class ReconnectOnNetworkRunnable(private val owner: SignalingClient) : Runnable {
    override fun run() {
        if (!owner.isActiveOwner()) return
        if (owner.isConnected.get() || owner.isConnecting.get()) {
            TransferLog.d("SignalingClient", "Network available but already connected/connecting, skip")
            return
        }
        val info = owner.deviceInfo
        if (info == null) {
            TransferLog.d("SignalingClient", "Network available but deviceInfo is null, skip reconnect")
            return
        }
        TransferLog.i(owner.LOG_TAG, "🌐 Network recovered, reset reconnectAttempts and reconnect immediately")
        owner.reconnectAttempts = 0
        // Bumping reconnectAttemptSeq makes the next connect result count as a retry;
        // SignalingWebSocket.onOpen reports this value as attempt and then resets both counters to
        // zero.
        owner.reconnectAttemptSeq += 1
        // 网络恢复 => 退出"等待恢复"状态
        owner.waitingForNetwork.set(false)
        owner.cancelReconnectAlarm() // 取消挂起的重连 alarm
        owner.lastConnectReason = "network-onAvailable"
        // 有 token 刷新器时先刷新 shortToken 再重连；刷新抛异常则直接重连
        val doConnect: () -> Unit = {
            // 刷新完成后再检查一次连接状态
            owner.handler.post {
                if (!owner.isActiveOwner()) return@post
                if (owner.isConnected.get() || owner.isConnecting.get()) {
                    TransferLog.d("SignalingClient", "Token refresh done but already connected/connecting, skip reconnect")
                    return@post
                }
                val info2 = owner.deviceInfo
                if (info2 == null) {
                    TransferLog.d("SignalingClient", "Token refresh done but deviceInfo is null, skip reconnect")
                    return@post
                }
                // 使用新 token 继续 connect，记下原因
                owner.lastConnectReason = "network-onAvailable(after-token-refresh)"
                // Uses info2, read again after the refresh, rather than the info captured before
                // it, so a deviceInfo replaced in the meantime is the one that gets used.
                owner.connect(info2)
            }
        }
        val refresher = owner.reconnectTokenRefresher
        if (refresher != null) {
            TransferLog.i(owner.LOG_TAG, "\uD83C\uDF10 Network recovered, refresh shortToken before reconnect")
            try {
                // The refresher receives doConnect as its completion callback; if it throws
                // synchronously, doConnect runs here instead, so the reconnect still passes
                // through the same posted checks.
                refresher.invoke(doConnect)
            } catch (e: Exception) {
                TransferLog.w(owner.LOG_TAG, "refresh token before reconnect failed, fallback to direct reconnect: ${e.message}")
                doConnect()
            }
        } else {
            // 直接 connect
            owner.connect(info)
        }
    }
}
