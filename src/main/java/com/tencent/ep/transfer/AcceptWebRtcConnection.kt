/*
 * Finishes the answering side of a WebRTC handshake with one peer, tied to the attempt token that
 * was current when the accept began. A success is registered with transportManager and given a
 * connection listener only if the attempt is still current and the manager is not disconnected;
 * this check runs under connectionStateLock, and otherwise the new connection is closed. Each
 * outcome is reported, and the listener is then told on the main thread after state is checked
 * again. The finally block releases the token on every exit, including the early return and any
 * exception.
 */
package com.tencent.ep.transfer

import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * acceptStartMs must come from SystemClock.elapsedRealtime, because durationMs is measured against
 * that clock.
 */
internal suspend fun TransferManager.acceptWebRtcConnection(
    fromDeviceId: String,
    acceptStartMs: Long,
    attemptToken: Long
) {
    try {
        val result = webRTCFactory.accept(fromDeviceId)
        val durationMs = SystemClock.elapsedRealtime() - acceptStartMs
        if (result is TransferResult.Success) {
            val connection = result.value
            // The check and the registration share one lock, so a disconnect or a newer attempt
            // cannot slip in between them.
            val accepted = synchronized(connectionStateLock) {
                if (!disconnected.get() && connectingDevices.isCurrent(fromDeviceId, attemptToken)) {
                    TransferLog.w("TransferManager", "[acceptConnection] WebRTC accept SUCCESS: deviceId=${fromDeviceId.take(8)}...")
                    transportManager.addWebRTCConnection(fromDeviceId, connection)
                    setupConnectionListener(fromDeviceId, connection)
                    true
                } else {
                    false
                }
            }
            if (!accepted) {
                TransferLog.w("TransferManager", "[acceptConnection] ignoring stale success: deviceId=${fromDeviceId.take(8)}..., token=$attemptToken")
                connection.close()
            } else {
                // The connect time is stamped only for a registered connection. On Main, the
                // success callback fires only if the device's registered connection still equals
                // this one, so a connection that has since been replaced stays silent.
                rtcConnectedAtMs[fromDeviceId] = SystemClock.elapsedRealtime()
                TransferReport.report(
                    "tf_proto_rtc_accept_result",
                    mapOf("dimension" to TransferEvents.dimOf("result" to "success", "reason" to "", "duration_ms" to durationMs))
                )
                TransferReport.report(
                    "tf_proto_rtc_connection_state_change",
                    mapOf("dimension" to TransferEvents.dimOf("result" to "connected", "duration_ms" to 0))
                )
                // WebRTC 连接成功后补充通知监听器
                scope.launch(Dispatchers.Main) {
                    // 统一检查：disconnected + peer 有效性
                    if (disconnected.get() || transportManager.getWebRTCConnection(fromDeviceId) != connection) return@launch
                    TransferLog.w("TransferManager", "[acceptConnection] notifying listener.onDeviceConnected after WebRTC success: ${fromDeviceId.take(8)}...")
                    listener?.onDeviceConnected(fromDeviceId, true)
                }
            }
        }
        if (result is TransferResult.Failure) {
            val e = result.exception
            // A false from finish means a newer attempt owns the device. The failure is then
            // dropped with no report or callback, but finally still runs.
            if (disconnected.get() || !connectingDevices.finish(fromDeviceId, attemptToken)) {
                TransferLog.d("TransferManager", "[acceptConnection] ignoring stale failure: deviceId=${fromDeviceId.take(8)}..., token=$attemptToken")
                return
            }
            TransferLog.e("TransferManager", "[acceptConnection] WebRTC accept FAILED: deviceId=${fromDeviceId.take(8)}..., error=${e.message}, errorType=${e.javaClass.simpleName}", e)
            // 上报错误分类
            val isTimeout = e is TimeoutCancellationException ||
                           e.message?.contains("timeout", ignoreCase = true) == true ||
                           e.message?.contains("Timed out", ignoreCase = true) == true
            // Matching is by substring, in this order. 'ICE Timed out' counts as a timeout, and
            // 'set SDP failed' gives sdp_set_failed. A message with both 'sdp' and 'ice' gives
            // sdp_set_failed, and 'device busy' gives ice_failed because it contains 'ice'.
            val reason = when {
                isTimeout -> "timeout"
                e.message?.contains("sdp", ignoreCase = true) == true -> "sdp_set_failed"
                e.message?.contains("ice", ignoreCase = true) == true -> "ice_failed"
                e.message?.contains("PeerConnection", ignoreCase = true) == true -> "peerconnection_failed"
                else -> "unknown"
            }
            TransferReport.report(
                "tf_proto_rtc_accept_result",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "result" to (if (isTimeout) "timeout" else "fail"),
                        "reason" to reason,
                        "duration_ms" to durationMs
                    )
                )
            )
            TransferReport.report(
                "tf_proto_rtc_connection_state_change",
                mapOf("dimension" to TransferEvents.dimOf("result" to "failed", "duration_ms" to durationMs))
            )
            // The false callback is sent only if no newer attempt is connecting and no WebRTC
            // connection exists, so a later success is not overridden.
            scope.launch(Dispatchers.Main) {
                // 统一检查：disconnected + connectingDevices + webRTCConnection
                if (!disconnected.get() && !connectingDevices.isConnecting(fromDeviceId) && !transportManager.isWebRTCConnected(fromDeviceId)) {
                    listener?.onDeviceConnected(fromDeviceId, false)
                }
            }
        }
    } finally {
        // 清理连接锁
        connectingDevices.finish(fromDeviceId, attemptToken)
    }
}
