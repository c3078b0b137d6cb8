/*
 * Settles a failed benchmark exactly once: the first call to win the compare-and-set on the shared
 * aggregateSettled flag cancels the handle, logs, and sends a BenchmarkResult to callback, and any
 * later call returns at once. On timeout, speed comes from the bytes written so far over the
 * timeout window; on other errors, speed is 0.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.log.TransferLog

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * 基准测试整体失败（出错或超时）时的结算回调，只结算一次：
 * 取消所有流并回调失败结果；超时时按已写入字节和超时时长计算平均速度，否则速度为 0。
 */
internal class BenchmarkAggregateCallback(
    private val aggregateSettled: AtomicBoolean,
    private val elapsedTimer: () -> Long,
    private val safeTimeoutMs: Long,
    private val writtenBytes: AtomicLong,
    private val handle: HttpsUploadManager.BenchmarkHandle,
    private val safeParallelism: Int,
    private val callback: (HttpsUploadManager.BenchmarkResult) -> Unit
) : (String, Boolean) -> Unit {
    override fun invoke(error: String, timedOut: Boolean) {
        // Any other holder of the same flag that set it first keeps the result, so a late error or
        // timeout here is dropped.
        if (!aggregateSettled.compareAndSet(false, true)) return
        val measuredMs = elapsedTimer()
        // A timeout uses safeTimeoutMs rather than the measured time, so speed is computed over
        // the full window (for example, writtenBytes over 10000 ms).
        val elapsedMs = if (timedOut) {
            safeTimeoutMs
        } else {
            measuredMs
        }
        val avgSpeed = if (timedOut) {
            HttpsUploadManager.aggregateClientBenchmarkSpeedMBps(writtenBytes.get(), elapsedMs)
        } else {
            0.0
        }
        handle.cancel()
        TransferLog.w(
            "HttpsUploadManager",
            "benchmark aggregate failed streams=$safeParallelism timeout=$timedOut written=${writtenBytes.get()} elapsedMs=$elapsedMs error=$error"
        )
        callback(
            HttpsUploadManager.BenchmarkResult(
                avgSpeed, -1.0, elapsedMs / 1000.0,
                error, timedOut
            )
        )
    }
}
