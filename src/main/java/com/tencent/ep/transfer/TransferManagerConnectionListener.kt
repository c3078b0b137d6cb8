/*
 * Routes callbacks from one WebRTC connection to a device into the TransferManager, first checking
 * that this connection is still the device's current one so events from a replaced connection are
 * ignored. Parsed messages go either to migrated-control handling or to the protocol manager,
 * while disconnects and errors are handed to the manager on an IO coroutine.
 */
package com.tencent.ep.transfer

import android.os.SystemClock

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.transport.impl.ConnectionListener
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "TransferManager"

internal class TransferManagerConnectionListener(
    private val manager: TransferManager,
    private val deviceId: String,
    private val connection: WebRTCConnection,
) : ConnectionListener {
    override fun onMessage(data: ByteArray) {
        // Checked before parsing, so a message from a replaced connection is dropped.
        if (!manager.isCurrentWebRtcConnection(deviceId, connection)) {
            TransferLog.d(TAG, "Ignoring message from stale WebRTC connection: ${deviceId.take(8)}...")
            return
        }
        val message = manager.protocolManager.parse(data)
        if (message != null) {
            manager.reportRtcMessageReceived(message, data.size)
            // Signaling control messages arriving over WebRTC take the migrated-control path,
            // tagged with the WEBRTC channel.
            if (manager.isSignalingControlMessage(message)) {
                manager.handleIncomingMigratedControl(deviceId, message, ControlChannel.WEBRTC)
            } else {
                manager.protocolManager.handleMessage(deviceId, message)
            }
        } else {
            TransferLog.w(TAG, "Non-protocol message received from ${deviceId.take(8)}: ${data.size} bytes")
        }
    }

    override fun onDisconnect() {
        if (manager.disconnected.get()) {
            return
        }
        TransferLog.w(TAG, "[setupConnectionListener] onDisconnect: deviceId=${deviceId.take(8)}..., " +
            "webrtcWasConnected=${manager.transportManager.isWebRTCConnected(deviceId)}, instance=${manager.instanceId}",
            Throwable("WebRTC onDisconnect stacktrace"))
        // Removal doubles as the staleness check: only the connection still registered for the
        // device goes on to report and tear down, so a late disconnect cannot remove its
        // replacement.
        if (!manager.transportManager.removeWebRTCConnectionIfCurrent(deviceId, connection)) {
            TransferLog.d(TAG, "Ignoring stale WebRTC disconnect: ${deviceId.take(8)}...")
            return
        }
        val connectedStartMs = manager.rtcConnectedAtMs.remove(deviceId)
        // No recorded start gives 0; connected at 10000 ms and disconnecting at 12500 ms gives
        // 2500, and negatives are clamped below.
        val durationMs = connectedStartMs?.let { SystemClock.elapsedRealtime() - it } ?: 0L
        TransferReport.report("tf_proto_rtc_connection_state_change", mapOf(
            "dimension" to TransferEvents.dimOf(
                "result" to "disconnected",
                "duration_ms" to durationMs.coerceAtLeast(0L),
            )
        ))
        // Teardown runs on an IO coroutine so this callback returns immediately.
        manager.scope.launch(Dispatchers.IO) {
            manager.handleDisconnect(deviceId)
        }
    }

    override fun onError(error: String) {
        if (!manager.isCurrentWebRtcConnection(deviceId, connection)) {
            TransferLog.d(TAG, "Ignoring error from stale WebRTC connection: ${deviceId.take(8)}...")
            return
        }
        TransferLog.e(TAG, "[setupConnectionListener] onError: deviceId=${deviceId.take(8)}..., " +
            "error=$error, webrtcConnected=${manager.transportManager.isWebRTCConnected(deviceId)}, " +
            "instance=${manager.instanceId}")
        // Error handling also runs off the callback thread.
        manager.scope.launch(Dispatchers.IO) {
            manager.notifyCurrentConnectionError(deviceId, connection, error)
        }
    }
}
