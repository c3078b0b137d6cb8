/*
 * Measures transfer throughput by periodically sampling a byte counter and summarizing the
 * per-interval speeds. Callers push the running byte total from any thread, while a scheduled task
 * reads it about once a second and, under a shared lock, turns the byte and time change since the
 * previous sample into a MB/s value. The expected order is start, then any number of updates or
 * gap marks, then stop. Stop freezes sampling and passes the collected speeds to the companion's
 * summary functions, which return a quantile string and a six-bucket histogram relative to the
 * benchmark speed.
 */
package com.tencent.ep.transfer.report

import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToLong

/**
 * 传输期间的瞬时速度采样器。
 *
 * 1. 调用方通过 [updateBytesSent] 更新累计已发送字节数；定时器每 1 秒采样一次，
 *    由相邻采样点算出该段时间内的瞬时速度（MB/s，1 MB = 1048576 字节）。
 * 2. 速度换算使用实际间隔 dt，不依赖"恰好 1 秒"的假设；窗口总时长为
 *    有效样本间隔之和（[totalSampleWindowNanos]）。
 * 3. [markPendingSuspendGap] 标记后，下一次采样只更新基准点，不记录样本。
 * 4. [stop] 取消定时器、关闭调度线程，并把样本排序后生成分位点与直方图结果。
 */
class TransferSpeedSampler private constructor(
    private val benchmarkMBps: Double,
    private val nanoTime: () -> Long,
    private val scheduler: ScheduledExecutorService?,
) {
    /**
     * Uses the system clock and a daemon thread, so an unstopped sampler does not keep the JVM
     * alive.
     */
    constructor(benchmarkMBps: Double) : this(
        benchmarkMBps,
        { System.nanoTime() },
        Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "transfer-speed-sampler").apply { isDaemon = true }
        },
    )

    data class Result(
        val sampleCount: Int,
        val sampleWindowMs: Long,
        val speedQuantiles: String,
        val speedHistogram: String,
    )

    /**
     * Guards the baseline, samples, window total, timer and started flag; the byte total and gap
     * flag are atomics so writers never wait on it.
     */
    private val lock = Any()

    /** 上次采样的时间戳（纳秒）。 */
    private var lastSampleNanos: Long = 0L
    private val currentBytesSent = AtomicLong(0L)
    private var lastSampleBytes: Long = 0L
    private val pendingSuspendGap = AtomicBoolean(false)

    private val samples = ArrayList<Double>()
    /** 窗口总时长 = 有效样本间隔 dt 之和。 */
    private var totalSampleWindowNanos: Long = 0L
    private var timer: ScheduledFuture<*>? = null
    private var started = false

    fun start() {
        synchronized(lock) {
            if (started) return

            started = true
            lastSampleNanos = nanoTime()
            // Sets the baseline here so the first sample measures only bytes sent after start, and
            // clears any gap mark made earlier.
            lastSampleBytes = currentBytesSent.get()
            pendingSuspendGap.set(false)
            // With a fixed delay, each run starts a second after the previous one ends, so real
            // intervals run slightly over one second.
            timer = scheduler?.scheduleWithFixedDelay({ sampleNow() }, SAMPLE_INTERVAL_MS, SAMPLE_INTERVAL_MS, TimeUnit.MILLISECONDS)
        }
    }

    fun updateBytesSent(totalBytesSent: Long) {
        currentBytesSent.set(totalBytesSent)
    }

    fun markPendingSuspendGap() {
        pendingSuspendGap.set(true)
    }

    fun stop(): Result {
        synchronized(lock) {
            timer?.cancel(false)
            timer = null
            // A sample task already waiting for the lock sees this flag and returns without
            // recording.
            started = false
            scheduler?.shutdownNow()
            // Sorting makes a new list, so the stored samples stay unchanged.
            return buildResult(samples, totalSampleWindowNanos, benchmarkMBps)
        }
    }

    private fun sampleNow() {
        synchronized(lock) {
            if (!started) return

            val nowNanos = nanoTime()
            val bytesNow = currentBytesSent.get()
            val elapsedNanos = nowNanos - lastSampleNanos
            val bytesDelta = bytesNow - lastSampleBytes
            // The baseline moves before the checks below, so a skipped interval's bytes never
            // spill into the next sample.
            lastSampleNanos = nowNanos
            lastSampleBytes = bytesNow

            // Consumes the mark, so one call skips exactly one interval.
            val isSuspendGapPending = pendingSuspendGap.getAndSet(false)
            if (isSuspendGapPending) return

            // 正常情况 elapsedNanos ≈ 1,000ms；5 秒以上视为异常延迟段，丢弃不采样。
            if (elapsedNanos <= 0L || elapsedNanos > MAX_SAMPLE_DT_NANOS) return

            // 2,097,152 bytes over 1,250,000,000 ns gives 2.0 MB / 1.25 s = 1.6 MB/s; a lower
            // total than before gives a negative speed.
            val speedMBps = (bytesDelta.toDouble() / BYTES_PER_MB) / (elapsedNanos.toDouble() / NANOS_PER_SECOND)
            // 异常保护：NaN / ∞、负值或超过绝对合理上限直接丢弃，不进样本列表。
            if (speedMBps.isInfinite() || speedMBps.isNaN() || speedMBps < 0.0 || speedMBps > ABSOLUTE_SANITY_CEILING_MBPS) return

            samples.add(speedMBps)
            // Only accepted intervals extend the window, so its length can be shorter than the
            // wall-clock time between start and stop.
            totalSampleWindowNanos += elapsedNanos
        }
    }

    companion object {
        /** 采样间隔固定 1 秒；速度换算按实际 dt 计算。 */
        private const val SAMPLE_INTERVAL_MS = 1_000L

        /** 异常延迟段判定阈值：单次采样 dt 超过 5 秒直接丢弃，不采样。 */
        private const val MAX_SAMPLE_DT_NANOS = 5L * 1_000_000_000L

        /** 速度合理上限（MB/s），超过即视为异常样本。 */
        private const val ABSOLUTE_SANITY_CEILING_MBPS = 500.0

        /** 1 秒 = 1e9 纳秒：用于 speed = bytes / dt 的换算。 */
        private const val NANOS_PER_SECOND = 1_000_000_000.0

        /** 字节 → MB 口径（1 MB = 1048576 字节）。 */
        private const val BYTES_PER_MB = 1024.0 * 1024.0

        /** 分位点步长 5%（输出 p0、p5 … p100）。 */
        private const val QUANTILE_STEP = 5

        /** 直方图固定 6 桶（b0~b5）。 */
        private const val HISTOGRAM_BUCKET_COUNT = 6

        /**
         * 把采样列表计算成上报结构：
         * - quantiles: p0~p100 每 5% 一个分位点，逗号分隔；空列表为空串。
         * - histogram: 6 个桶的样本数，桶归属按 (样本 / benchmark) / 0.2 取整并截到 0~5。
         */
        internal fun buildResult(
            samples: List<Double>,
            totalSampleWindowNanos: Long,
            benchmarkMBps: Double,
        ): Result {
            // A window of 3,000,400,000 ns rounds to 3000 ms.
            val sorted = samples.sorted()
            return Result(
                sampleCount = sorted.size,
                sampleWindowMs = (totalSampleWindowNanos.toDouble() / 1_000_000.0).roundToLong(),
                speedQuantiles = quantilesString(sorted),
                speedHistogram = histogramString(sorted, benchmarkMBps),
            )
        }

        /** 分位点输出：按比例取最近的样本下标，保留两位小数。 */
        private fun quantilesString(sorted: List<Double>): String {
            if (sorted.isEmpty()) return ""
            // Gives 21 percents, so a non-empty result always has 21 values.
            val selectedPercents = 0..100 step QUANTILE_STEP
            return selectedPercents.joinToString(separator = ",") { percent ->
                val index = Math.round((percent / 100.0) * (sorted.size - 1)).toInt().coerceIn(0, sorted.lastIndex)
                String.format(Locale.US, "%.2f", sorted[index])
            }
        }

        /**
         * 直方图桶计数，按宽度 0.2 × benchmark 划分为 6 桶，输出形如 b0:n,b1:n,…,b5:n。
         * benchmark 非正数或非有限值时各桶均为 0。
         */
        private fun histogramString(sorted: List<Double>, benchmarkMBps: Double): String {
            val buckets = IntArray(HISTOGRAM_BUCKET_COUNT)
            // With no samples or a bad benchmark, the string still lists all six buckets at zero.
            if (benchmarkMBps > 0.0 && !benchmarkMBps.isInfinite() && !benchmarkMBps.isNaN()) {
                for (value in sorted) {
                    val ratio = value / benchmarkMBps
                    // With benchmark 10, a 5 MB/s sample gives 0.5 / 0.2 = 2.5, so bucket 2;
                    // anything at or above the benchmark lands in b5.
                    val bucket = (ratio / 0.2).toInt().coerceIn(0, HISTOGRAM_BUCKET_COUNT - 1)
                    buckets[bucket] += 1
                }
            }
            return buckets.indices.joinToString(separator = ",") { i -> "b$i:${buckets[i]}" }
        }
    }
}
