/*
 * Normalizes file modification times to epoch milliseconds, with 0 meaning unknown. MediaStore
 * values are chosen and scaled, raw strings are parsed, and sanitize rejects values more than 60 s
 * ahead of now.
 */
package com.tencent.ep.transfer.https

import kotlin.jvm.JvmStatic

object MtimeProtocol {
    private const val MAX_FUTURE_SKEW_MS = 60_000L

    @JvmStatic
    fun fromMediaStore(dateModifiedSeconds: Long, dateTakenMillis: Long): Long {
        return when {
            // Seconds are clamped before multiplying so the ×1000 cannot overflow; for example,
            // 1700000000 becomes 1700000000000.
            dateModifiedSeconds > 0L -> dateModifiedSeconds.coerceAtMost(Long.MAX_VALUE / 1000L) * 1000L
            dateTakenMillis > 0L -> dateTakenMillis
            else -> 0L
        }
    }

    @JvmStatic
    fun parse(raw: String?, nowMillis: Long = System.currentTimeMillis()): Long {
        // Null, blank or non-numeric input yields 0.
        return raw?.trim()?.takeIf { it.isNotEmpty() }?.toLongOrNull()?.let {
            sanitize(it, nowMillis)
        } ?: 0L
    }

    /** downloadMtime 有效（>0）时优先使用；否则回退到 listMtime（负值归 0）。 */
    @JvmStatic
    fun preferDownload(downloadMtime: Long, listMtime: Long): Long {
        return if (downloadMtime > 0L) downloadMtime else listMtime.coerceAtLeast(0L)
    }

    @JvmStatic
    fun sanitize(value: Long, nowMillis: Long = System.currentTimeMillis()): Long {
        if (value <= 0L) return 0L
        // Keeps nowMillis + 60000 from overflowing; near Long.MAX_VALUE, the bound is
        // Long.MAX_VALUE itself.
        val upperBound = if (nowMillis > Long.MAX_VALUE - MAX_FUTURE_SKEW_MS) {
            Long.MAX_VALUE
        } else {
            nowMillis + MAX_FUTURE_SKEW_MS
        }
        return if (value > upperBound) 0L else value
    }
}
