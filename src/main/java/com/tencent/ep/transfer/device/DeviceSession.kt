package com.tencent.ep.transfer.device

/**
 * Runtime session state for one remote device.
 */
data class DeviceSession(
    val deviceId: String,
    val connectionState: ConnectionState = ConnectionState.DISCONNECTED,
    /** Last known usable endpoint. */
    val reachableIp: String? = null,
    val lastError: String? = null,
    /** Currently selected transport. */
    val selectedTransport: String? = null,
    val httpReady: Boolean = false,
    val updatedAtMs: Long = System.currentTimeMillis(),
) {
    /**
     * Only CONNECTED counts; CONNECTING and DISCONNECTING report false, so the registry's
     * default-device lookup skips sessions still in transition.
     */
    val isConnected: Boolean
        get() = connectionState == ConnectionState.CONNECTED

    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        FAILED,
    }
}
