/*
 * Emits throttled backup progress built from shared atomic counters, at most once per 200 ms
 * unless forced. Concurrent callers race on a compare-and-set, so only one of them emits per
 * window.
 */
package com.tencent.ep.transferui.media

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

internal class RunProgressCallback(
    private val lastEmitMs: AtomicLong,
    private val completedFiles: AtomicInteger,
    private val completedBytes: AtomicLong,
    private val failedSentBytes: AtomicLong,
    private val inFlightBytes: AtomicLong,
    private val pending: ArrayList<*>,
    private val uploadTotalSize: Long,
    private val onProgress: (BackupProgressInfo) -> Unit,
    private val failedCount: AtomicInteger,
) {
    operator fun invoke(currentFile: String, force: Boolean = false) {
        if (force) {
            lastEmitMs.set(SystemClock.elapsedRealtime())
        } else {
            val now = SystemClock.elapsedRealtime()
            val last = lastEmitMs.get()
            if (now - last < 200L) {
                return
            }
            // Losing the compare-and-set means another thread has just emitted for this window.
            if (!lastEmitMs.compareAndSet(last, now)) {
                return
            }
        }
        val completed = completedFiles.get()
        // Bytes from completed, failed-but-sent and in-flight files all count toward progress.
        val totalCompletedBytes = completedBytes.get() + failedSentBytes.get() + inFlightBytes.get()
        // Used only when uploadTotalSize is zero or negative.
        val fallbackProgress = completed * 100.0 / pending.size.toLong()
        val byteProgress = if (uploadTotalSize > 0L) {
            totalCompletedBytes * 100.0 / uploadTotalSize
        } else {
            fallbackProgress
        }
        // Capped at 99.9, so 1000 of 1000 bytes still shows 99.9.
        val progress = byteProgress.coerceIn(0.0, 99.9)
        // Done bytes are clamped to the total, while uploadedBytes carries the raw sum, which may
        // exceed it.
        onProgress(
            BackupProgressInfo(
                progress,
                completed.toLong(),
                pending.size.toLong(),
                totalCompletedBytes.coerceAtMost(uploadTotalSize),
                uploadTotalSize,
                uploadedBytes = totalCompletedBytes,
                currentFile = currentFile,
                errorCount = failedCount.get().toLong(),
            )
        )
    }
}
