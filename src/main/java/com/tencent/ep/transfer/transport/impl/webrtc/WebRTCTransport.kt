package com.tencent.ep.transfer.transport.impl.webrtc

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.transport.ConditionalValueRegistry
import com.tencent.ep.transfer.transport.TransportAdapter
import com.tencent.ep.transfer.transport.TransportType
import com.tencent.ep.transfer.transport.impl.ConnectionListener

/**
 * WebRTC-based transport adapter implementation.
 *
 * TransportAdapter.connect() only queries existing connections.
 */
class WebRTCTransport : TransportAdapter {

    companion object {
        private const val TAG = "WebRTCTransport"
    }

    /**
     * Keyed by device ID; connectionId parameters below are used as the same key.
     */
    private val connections = ConditionalValueRegistry<WebRTCConnection>()

    override fun getTransportType(): TransportType = TransportType.WEBRTC

    /**
     * Add a WebRTC connection for a device
     *
     * If a connection already exists for the device, the old one will be closed and replaced.
     *
     * @param deviceId Target device ID
     * @param connection WebRTC connection with ready data channel
     */
    fun addConnection(deviceId: String, connection: WebRTCConnection) {
        TransferLog.i(TAG, "Adding connection: $deviceId")
        // The identity check keeps a re-added instance from closing itself.
        val existing = connections.replace(deviceId, connection)
        if (existing != null && existing !== connection) {
            TransferLog.w(TAG, "Replacing existing connection for $deviceId, closing old one")
            existing.close()
        }
    }

    /**
     * Remove a connection for a device
     */
    fun removeConnection(deviceId: String) {
        TransferLog.i(TAG, "Removing connection: $deviceId")
        // Only unregisters; the connection is not closed here.
        connections.remove(deviceId)
    }

    /**
     * Remove a connection only if [connection] is still the active instance for [deviceId].
     */
    fun removeConnectionIfCurrent(deviceId: String, connection: WebRTCConnection): Boolean {
        // Lets a stale connection's cleanup run without removing a newer replacement for the same
        // device.
        return connections.remove(deviceId, connection)
    }

    /**
     * Clear all connections
     */
    fun clearConnections() {
        TransferLog.i(TAG, "Clearing all connections")
        connections.clear()
    }

    // ========== TransportAdapter Implementation ==========
    
    override suspend fun connect(deviceId: String, timeout: Int): TransferResult<Boolean> {
        // Never creates a connection; it only reports whether a running one is registered.
        val connection = connections.get(deviceId)

        return if (connection != null && connection.isRunning()) {
            TransferLog.i(TAG, "Connection available: $deviceId")
            TransferResult.success(true)
        } else {
            TransferLog.w(TAG, "Connection not available: $deviceId")
            TransferResult.failure(
                Exception("Connection not available: $deviceId. Use TransferManager.connectDevice() first.")
            )
        }
    }
    
    override suspend fun disconnect(deviceId: String) {
        TransferLog.i(TAG, "Disconnecting: $deviceId")
        connections.remove(deviceId)
    }
    
    override suspend fun disconnectAll() {
        TransferLog.i(TAG, "Disconnecting all connections")
        connections.clear()
    }
    
    override fun isConnected(connectionId: String): Boolean {
        return connections.get(connectionId)?.isRunning() == true
    }
    
    override fun hasActiveConnection(): Boolean {
        return connections.currentValues.any { it.isRunning() }
    }
    
    override suspend fun sendMessage(
        connectionId: String, 
        message: ByteArray
    ): TransferResult<Unit> {
        // A registered but closed connection fails with "Connection closed"; an unknown ID fails
        // with "not connected".
        return connections.get(connectionId)?.send(message)
            ?: TransferResult.failure(Exception("Device $connectionId not connected"))
    }
    
    override suspend fun broadcast(message: ByteArray): TransferResult<Unit> {
        // The registry may still hold closed connections, and sending to those fails below.
        if (connections.isEmpty) {
            return TransferResult.failure(Exception("No active connections"))
        }

        var lastError: Throwable? = null

        // Iterates a snapshot so adds and removes during the loop do not affect it; each send may
        // suspend while that peer's queue is full.
        for ((deviceId, connection) in connections.snapshotEntries()) {
            val result = connection.send(message)
            if (result is TransferResult.Failure) {
                TransferLog.e(TAG, "Send to $deviceId failed: ${result.exception.message}")
                lastError = result.exception
            }
        }

        // Only the last failure is returned and earlier ones are only logged; success means every
        // message was queued, not delivered.
        return if (lastError != null) {
            TransferResult.failure(lastError)
        } else {
            TransferResult.success(Unit)
        }
    }
    
    override fun setListener(listener: ConnectionListener) {
        // No-op: each WebRTCConnection gets its own listener via start()
    }
    
    // ========== Query Methods ==========
    
    /**
     * Get WebRTC connection for a device
     */
    fun getConnection(deviceId: String): WebRTCConnection? {
        return connections.get(deviceId)
    }
    
    /**
     * Get all connected device IDs
     */
    fun getConnectedDevices(): Set<String> {
        // Includes registered connections that are no longer running.
        return connections.keys
    }
    
    /**
     * Get connection count
     */
    fun getConnectionCount(): Int {
        return connections.size
    }
}
