/*
 * Runs the calling side of a WebRTC handshake for one device, tied to an attempt token in
 * connectingDevices. A successful connection is registered with transportManager and given a
 * listener only if three things hold under connectionStateLock: outbound WebRTC is still enabled,
 * the manager is not disconnected and the token is still current. Otherwise the connection is
 * closed. Reports and main-thread listener callbacks follow, and each callback checks state again
 * first. The finally block releases the token on every exit and logs how many attempts remain.
 */
package com.tencent.ep.transfer

import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun TransferManager.connectWebRtcDevice(deviceId: String, attemptToken: Long) {
    try {
        TransferLog.i("TransferManager", "[connectDevice] calling webRTCFactory.connect($deviceId)...")
        val result = webRTCFactory.connect(deviceId)
        if (result is TransferResult.Success) {
            val connection = result.value
            // webRtcOutboundEnabled is checked here as well, so if outbound is disabled while
            // connect is suspended, the result is thrown away.
            val registered = synchronized(connectionStateLock) {
                // 重新检查取消状态，防止竞态条件
                if (webRtcOutboundEnabled && !disconnected.get() && connectingDevices.isCurrent(deviceId, attemptToken)) {
                    // 注册连接到 TransportManager
                    TransferLog.w("TransferManager", "[connectDevice] WebRTC connect SUCCESS: deviceId=${deviceId.take(8)}..., connection=$connection, transportManager will addWebRTCConnection")
                    transportManager.addWebRTCConnection(deviceId, connection)
                    setupConnectionListener(deviceId, connection)
                    true
                } else {
                    false
                }
            }
            if (!registered) {
                TransferLog.w("TransferManager", "[connectDevice] ignoring stale success: deviceId=${deviceId.take(8)}..., token=$attemptToken")
                connection.close()
            } else {
                // Unlike the accept path, both outcomes report a duration of 0. The Main-thread
                // check compares by identity, so only this exact connection object triggers the
                // success callback.
                rtcConnectedAtMs[deviceId] = SystemClock.elapsedRealtime()
                TransferReport.report(
                    "tf_proto_rtc_connection_state_change",
                    mapOf("dimension" to TransferEvents.dimOf("result" to "connected", "duration_ms" to 0))
                )
                // WebRTC 连接成功后通知监听器
                scope.launch(Dispatchers.Main) {
                    // 统一检查：disconnected + peer 有效性
                    if (disconnected.get() || transportManager.getWebRTCConnection(deviceId) !== connection) return@launch
                    TransferLog.i("TransferManager", "[connectDevice] notifying listener.onDeviceConnected(${deviceId.take(8)}..., true), listener exists=${listener != null}")
                    listener?.onDeviceConnected(deviceId, true)
                }
            }
        }
        if (result is TransferResult.Failure) {
            val e = result.exception
            // A false from finish means this token no longer owns the device, so the failure is
            // logged and dropped without a report.
            if (disconnected.get() || !connectingDevices.finish(deviceId, attemptToken)) {
                TransferLog.d("TransferManager", "[connectDevice] ignoring stale failure: deviceId=${deviceId.take(8)}..., token=$attemptToken")
                return
            }
            TransferLog.e("TransferManager", "[connectDevice] WebRTC connect FAILED: deviceId=${deviceId.take(8)}..., error=${e.message}, errorType=${e.javaClass.simpleName}, serverConnected=${signalingClient.isConnected()}", e)
            // 上报 WebRTC 连接失败
            TransferReport.report(
                "tf_proto_rtc_connection_state_change",
                mapOf("dimension" to TransferEvents.dimOf("result" to "failed", "duration_ms" to 0))
            )
            // The false callback is skipped if a newer attempt is already connecting or a WebRTC
            // connection exists, so a later success is not masked.
            scope.launch(Dispatchers.Main) {
                // 统一检查：disconnected + connectingDevices + webRTCConnection
                if (!disconnected.get() && !connectingDevices.isConnecting(deviceId) && !transportManager.isWebRTCConnected(deviceId)) {
                    TransferLog.i("TransferManager", "[connectDevice] notifying listener.onDeviceConnected(${deviceId.take(8)}..., false)")
                    listener?.onDeviceConnected(deviceId, false)
                }
            }
        }
    } finally {
        // 清理连接锁
        val removedToken = connectingDevices.finish(deviceId, attemptToken)
        TransferLog.d("TransferManager", "[connectDevice] cleanup: token=$attemptToken removed=$removedToken, remaining=${connectingDevices.size}")
    }
}
