/*
 * Tracks a single scan-to-pair funnel in process-wide state: the entry source, when scanning
 * opened, when pairing started, and whether a pairing attempt is in flight. begin and clear reset
 * all of these; the mark methods stamp SystemClock.elapsedRealtime, and the duration getters
 * measure from those stamps, returning 0 while a stamp is unset. Only the in-flight flag is
 * guarded by the object's lock; the other fields are volatile and written without it.
 */
package com.tencent.ep.transfer.report

import android.os.SystemClock

object TransferFunnelSession {

    @Volatile
    var funnelSource: String = ""
        private set

    @Volatile
    private var scanOpenAtMs: Long = 0L

    @Volatile
    private var pairStartAtMs: Long = 0L

    private var pairInFlight = false

    @JvmStatic
    fun begin(source: String) {
        funnelSource = source
        scanOpenAtMs = SystemClock.elapsedRealtime()
        pairStartAtMs = 0L
        abortPair()
    }

    /** 标记 pair 进行中，并重置 pair 起始时间。 */
    @JvmStatic
    @Synchronized
    fun beginPair() {
        pairInFlight = true
        pairStartAtMs = 0L
    }

    /** 原子检查并标记 pair 进行中；已在进行中时返回 false。 */
    @JvmStatic
    @Synchronized
    fun tryBeginPair(): Boolean {
        if (pairInFlight) return false
        pairInFlight = true
        pairStartAtMs = 0L
        return true
    }

    /** 结束进行中的 pair；pair 未在进行中时返回 false。 */
    @JvmStatic
    @Synchronized
    fun finishPair(): Boolean {
        if (!pairInFlight) return false
        pairInFlight = false
        return true
    }

    @JvmStatic
    @Synchronized
    fun abortPair() {
        pairInFlight = false
    }

    @JvmStatic
    fun markScanOpened() {
        // Stamps only when unset. Since begin already stamps the time, this has no effect between
        // begin and clear.
        if (scanOpenAtMs <= 0L) scanOpenAtMs = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun markPairStart() {
        pairStartAtMs = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun connectDurationMs(): Long {
        if (scanOpenAtMs <= 0L) return 0L
        return (SystemClock.elapsedRealtime() - scanOpenAtMs).coerceAtLeast(0L)
    }

    @JvmStatic
    fun pairDurationMs(): Long {
        if (pairStartAtMs <= 0L) return 0L
        return (SystemClock.elapsedRealtime() - pairStartAtMs).coerceAtLeast(0L)
    }

    @JvmStatic
    fun sourceOrEmpty(): String = funnelSource

    @JvmStatic
    fun clear() {
        funnelSource = ""
        scanOpenAtMs = 0L
        pairStartAtMs = 0L
        abortPair()
    }
}
