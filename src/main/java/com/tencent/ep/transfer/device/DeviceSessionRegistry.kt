package com.tencent.ep.transfer.device

import com.tencent.ep.transfer.log.TransferLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference

/**
 * In-memory registry of [DeviceSession]s, tracking each device's connection
 * state and the currently selected device.
 *
 * Design notes:
 * - Thread-safe (ConcurrentHashMap + CAS / synchronized).
 * - Only exposes narrow mutations (get / update / remove) so that other
 *   components never touch the internal map directly.
 * - Registered [Listener]s are notified after each [update].
 *
 * Not persisted: sessions live only as long as the process.
 */
object DeviceSessionRegistry {

    private const val TAG = "DeviceSessionRegistry"

    private val sessions = ConcurrentHashMap<String, DeviceSession>()
    private val selected = AtomicReference<String?>(null)
    private val listeners = CopyOnWriteArraySet<Listener>()

    fun addListener(l: Listener) { listeners.add(l) }

    fun removeListener(l: Listener) { listeners.remove(l) }

    fun get(deviceId: String): DeviceSession? =
        if (deviceId.isBlank()) null else sessions[deviceId]

    /** Returns the session for [deviceId], creating a disconnected placeholder if absent. */
    fun getOrCreate(deviceId: String): DeviceSession {
        require(deviceId.isNotBlank()) { "deviceId must not be blank" }
        return sessions[deviceId] ?: run {
            val candidate = DeviceSession(deviceId = deviceId)
            // putIfAbsent so we re-read the winner in a race
            val existed = sessions.putIfAbsent(deviceId, candidate)
            existed ?: candidate
        }
    }

    /**
     * The copy gives callers a map that later registry changes do not alter.
     */
    fun snapshot(): Map<String, DeviceSession> = HashMap(sessions)

    /**
     * Atomically mutate the session for [deviceId]. The caller's [mutator]
     * runs inside a synchronized block so concurrent mutations are
     * serialized. Returns the resulting session for convenience.
     */
    fun update(deviceId: String, mutator: (DeviceSession) -> DeviceSession): DeviceSession {
        require(deviceId.isNotBlank()) { "deviceId must not be blank" }
        val result: DeviceSession
        synchronized(sessions) {
            // A missing session is mutated from a fresh disconnected placeholder, so update also
            // creates entries.
            val current = sessions[deviceId] ?: DeviceSession(deviceId)
            // The copy overwrites deviceId and updatedAtMs, so a mutator can neither move the
            // entry to another key nor keep a stale timestamp that default-device ordering relies
            // on.
            result = mutator(current).copy(
                deviceId = deviceId,
                updatedAtMs = System.currentTimeMillis(),
            )
            sessions[deviceId] = result
        }
        // Listeners run after the lock is released, so a slow listener never holds up other
        // updates.
        notifyChanged(deviceId, result)
        return result
    }

    fun remove(deviceId: String): DeviceSession? {
        if (deviceId.isBlank()) return null
        // The selection is cleared only if it still points at this device; a selection of another
        // device is left alone.
        selected.get()?.takeIf { it == deviceId }?.let { selected.compareAndSet(it, null) }
        // Removal and clear do not notify listeners; only update does.
        val removed = sessions.remove(deviceId)
        if (removed != null) {
            TransferLog.d(TAG, "remove session deviceId=${deviceId.take(8)}")
        }
        return removed
    }

    fun clear() {
        sessions.clear()
        selected.set(null)
        TransferLog.i(TAG, "all sessions cleared")
    }

    /** Explicitly selected device id, or null. */
    fun getSelectedDeviceId(): String? = selected.get()

    fun setSelectedDeviceId(id: String?) {
        // A blank id clears the selection, the same as null.
        val normalized = id?.takeIf { it.isNotBlank() }
        selected.set(normalized)
        TransferLog.d(TAG, "selectedDeviceId=${normalized?.take(8) ?: "null"}")
    }

    /**
     * Resolve the deviceId a caller should address by default:
     *   1. the most recently updated connected session
     *   2. otherwise, the explicitly selected device
     *   3. otherwise, the most recently updated session of any state
     *   4. otherwise, null
     */
    fun getActiveOrSelectedDeviceId(): String? {
        val connected = sessions.values.filter { it.isConnected }
        // Most recently updated connected session first.
        connected.maxByOrNull { it.updatedAtMs }?.let { return it.deviceId }
        selected.get()?.let { return it }
        return sessions.values.maxByOrNull { it.updatedAtMs }?.deviceId
    }

    /**
     * A throwing listener is logged and skipped, so the rest are still called and the stored
     * update stands.
     */
    private fun notifyChanged(deviceId: String, session: DeviceSession) {
        listeners.forEach { l ->
            try {
                l.onSessionChanged(deviceId, session)
            } catch (t: Throwable) {
                TransferLog.w(TAG, "listener onSessionChanged failed: ${t.message}")
            }
        }
    }

    interface Listener {
        fun onSessionChanged(deviceId: String, session: DeviceSession)
    }
}
