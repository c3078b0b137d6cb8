/*
 * Function object that gives the milliseconds since startedAtMs on the elapsedRealtime clock,
 * never less than zero.
 */
package com.tencent.ep.transfer.https

import android.os.SystemClock

internal class BenchmarkElapsedMs(private val startedAtMs: Long) : () -> Long {
    override fun invoke(): Long {
        // The clamp to zero means a startedAtMs later than the current clock reading yields 0, not
        // a negative duration.
        return (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0L)
    }
}
