package com.tencent.ep.transfer.device

import com.tencent.ep.transfer.log.TransferLog
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps the link state of devices in [DeviceSessionRegistry] up to date while
 * delegating the actual connect / disconnect work to the supplied callbacks.
 */
class ConnectionManager(
    private val scope: CoroutineScope,
    private val connector: (deviceId: String) -> Unit,
    private val disconnector: (deviceId: String) -> Unit,
    private val isConnected: (deviceId: String) -> Boolean,
) {
    /**
     * Ids with a connect attempt running. A concurrent set makes add an atomic check-and-claim.
     */
    private val inflight = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Initiate a connect attempt. Concurrent calls for the same deviceId are
     * ignored while one attempt is in flight.
     */
    fun connect(deviceId: String) {
        if (deviceId.isBlank()) return
        // add returns false when the id is already claimed, so the second caller returns without
        // touching state.
        if (!inflight.add(deviceId)) {
            TransferLog.d(TAG, "connect:${deviceId.take(8)} already inflight")
            return
        }
        DeviceSessionRegistry.update(deviceId) {
            it.copy(connectionState = DeviceSession.ConnectionState.CONNECTING, lastError = null)
        }
        try {
            // Runs on the caller's thread. A normal return leaves the state at CONNECTING; only
            // markConnected sets CONNECTED.
            connector(deviceId)
        } catch (t: Throwable) {
            TransferLog.w(TAG, "connect ${deviceId.take(8)} failed: ${t.message}")
            DeviceSessionRegistry.update(deviceId) {
                it.copy(connectionState = DeviceSession.ConnectionState.FAILED, lastError = t.message)
            }
        } finally {
            // Released even on failure so a later connect for this id can run.
            inflight.remove(deviceId)
        }
    }

    /** Drop the link (no auto-reconnect). */
    fun disconnect(deviceId: String) {
        if (deviceId.isBlank()) return
        DeviceSessionRegistry.update(deviceId) {
            it.copy(connectionState = DeviceSession.ConnectionState.DISCONNECTING)
        }
        // If disconnector throws, the state still ends DISCONNECTED and the exception propagates.
        try {
            disconnector(deviceId)
        } finally {
            DeviceSessionRegistry.update(deviceId) {
                it.copy(connectionState = DeviceSession.ConnectionState.DISCONNECTED)
            }
        }
    }

    /**
     * Try to heal a stale link. No-op when the link already reports
     * [isConnected]. Otherwise re-runs [connector].
     */
    fun heal(deviceId: String) {
        if (deviceId.isBlank()) return
        // Already linked: only the registry state is corrected.
        if (isConnected(deviceId)) {
            markConnected(deviceId)
            return
        }
        TransferLog.i(TAG, "heal ${deviceId.take(8)}")
        connect(deviceId)
    }

    /**
     * Heals every Registry-known session one after another on a background
     * coroutine, waiting [HEAL_STAGGER_MS] between consecutive devices. A
     * failing heal is logged and does not stop the remaining ones.
     */
    fun healAll() {
        // Ids are copied before launching, so sessions added later are not healed in this pass.
        val sessions = DeviceSessionRegistry.snapshot().keys.toList()
        if (sessions.isEmpty()) return
        scope.launch(Dispatchers.Default) {
            sessions.forEachIndexed { index, id ->
                if (index > 0) {
                    kotlinx.coroutines.delay(HEAL_STAGGER_MS)
                }
                runCatching { heal(id) }
                    .onFailure { TransferLog.w(TAG, "healAll ${id.take(8)} failed: ${it.message}") }
            }
        }
    }

    /** Marks the device as connected and clears any previous error. */
    fun markConnected(deviceId: String) {
        if (deviceId.isBlank()) return
        DeviceSessionRegistry.update(deviceId) {
            it.copy(connectionState = DeviceSession.ConnectionState.CONNECTED, lastError = null)
        }
    }

    fun markFailed(deviceId: String, error: String?) {
        if (deviceId.isBlank()) return
        DeviceSessionRegistry.update(deviceId) {
            it.copy(connectionState = DeviceSession.ConnectionState.FAILED, lastError = error)
        }
    }

    /**
     * Transport and httpReady are always replaced together; a null transport clears it.
     */
    fun setSelectedTransport(deviceId: String, transport: String?, httpReady: Boolean) {
        if (deviceId.isBlank()) return
        DeviceSessionRegistry.update(deviceId) {
            it.copy(selectedTransport = transport, httpReady = httpReady)
        }
    }

    companion object {
        private const val TAG = "ConnectionManager"

        /** Spacing between consecutive heals in [healAll]. */
        private const val HEAL_STAGGER_MS = 800L
    }
}
