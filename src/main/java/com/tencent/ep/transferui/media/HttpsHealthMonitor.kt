/*
 * Polls a PC's health endpoint on one daemon scheduler thread and reports a lost connection after
 * consecutive failures. start arms the first check after the normal interval. Each check's result
 * callback schedules the next one: the normal interval after a success, the fast interval after a
 * failure. The active, probing, failCount and lostHandled atomics are shared between callers, the
 * scheduler thread and the callback. On the third straight failure handleLost stops the loop and
 * fires onConnectionLost once; start must be called again to resume.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 周期性探活 PC 的 /health 端点：
 *  - 正常间隔 [NORMAL_INTERVAL_MS]（10s）
 *  - 首次失败切到 [FAST_INTERVAL_MS]（2s）探测
 *  - 连续失败 [MAX_FAIL_COUNT] 次即判定连接断开，回调 [onConnectionLost]
 *  - 任意一次成功恢复 10s 正常间隔
 *
 * 本类只负责探测 + 节奏切换 + 触发断开回调，不做任何 UI 操作。
 */
class HttpsHealthMonitor(
    private val https: HttpsUploadManager,
    private val pcDeviceId: String,
    private val onConnectionLost: () -> Unit,
    private val onLog: ((String) -> Unit)? = null,
) {
    companion object {
        private const val TAG = "HttpsHealthMonitor"

        private const val NORMAL_INTERVAL_MS = 10_000L
        private const val FAST_INTERVAL_MS = 2_000L
        private const val MAX_FAIL_COUNT = 3
    }

    /**
     * A single thread means scheduled performCheck runs never overlap each other. The daemon flag
     * keeps a forgotten monitor from holding the process open.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "https-health-monitor").apply { isDaemon = true }
    }

    private val active = AtomicBoolean(false)
    /**
     * Ensures onConnectionLost fires at most once per start; only start resets it.
     */
    private val lostHandled = AtomicBoolean(false)
    private val failCount = AtomicInteger(0)
    /** 防止上一轮 /health 还在网络里时，下一轮 scheduleAfter(FAST) 又堆一次请求 */
    private val probing = AtomicBoolean(false)

    @Volatile
    private var pending: ScheduledFuture<*>? = null

    @Synchronized
    fun start() {
        // compareAndSet turns a second start while running into a no-op, so there is never a
        // second polling chain.
        if (!active.compareAndSet(false, true)) return
        lostHandled.set(false)
        failCount.set(0)
        TransferLog.i(TAG, "start health monitor (normal=${NORMAL_INTERVAL_MS}ms / fast=${FAST_INTERVAL_MS}ms / maxFail=$MAX_FAIL_COUNT)")
        onLog?.invoke("HTTPS 健康监控已启动（正常 10s / 告警 2s / 阈值 $MAX_FAIL_COUNT）")
        scheduleAfter(NORMAL_INTERVAL_MS)
    }

    @Synchronized
    fun stop() {
        if (!active.compareAndSet(true, false)) return
        // cancel(false) lets a check that is already running finish; its callback then sees active
        // false and neither counts nor reschedules.
        pending?.cancel(false)
        pending = null
        failCount.set(0)
        TransferLog.i(TAG, "stop health monitor")
    }

    val isActive: Boolean
        get() = active.get()

    fun shutdown() {
        stop()
        scheduler.shutdownNow()
    }

    private fun scheduleAfter(delayMs: Long) {
        if (!active.get()) return
        // Cancelling the earlier future keeps at most one check queued.
        pending?.cancel(false)
        pending = scheduler.schedule({ performCheck() }, delayMs, TimeUnit.MILLISECONDS)
    }

    private fun performCheck() {
        if (!active.get()) return
        // 上一轮 /health 还在网络里，跳过本轮
        if (!probing.compareAndSet(false, true)) {
            // A skipped round retries after the fast interval, not the normal one.
            scheduleAfter(FAST_INTERVAL_MS)
            return
        }
        https.checkHealth(pcDeviceId, null, "backup_heartbeat") { result ->
            try {
                // A result arriving after stop is ignored; the finally block still clears probing.
                if (!active.get()) return@checkHealth
                if (result.success) {
                    val previousFail = failCount.getAndSet(0)
                    if (previousFail > 0) {
                        TransferLog.i(TAG, "health recovered (had $previousFail fails), back to normal interval")
                        onLog?.invoke("HTTPS /health 恢复正常（此前失败 $previousFail 次视为抖动）")
                    }
                    scheduleAfter(NORMAL_INTERVAL_MS)
                } else {
                    // Example: failures 1 and 2 each reschedule after 2s, and failure 3 reaches
                    // MAX_FAIL_COUNT. Loss is therefore declared about two fast intervals plus
                    // three request times after the first failure.
                    val fails = failCount.incrementAndGet()
                    TransferLog.w(TAG, "health fail $fails/$MAX_FAIL_COUNT: ${result.error}")
                    onLog?.invoke("HTTPS /health 失败 $fails/$MAX_FAIL_COUNT: ${result.error ?: "unknown"}")
                    if (fails >= MAX_FAIL_COUNT) {
                        handleLost()
                    } else {
                        scheduleAfter(FAST_INTERVAL_MS)
                    }
                }
            } finally {
                // Released in finally, even on the early return, so the next performCheck can
                // probe again.
                probing.set(false)
            }
        }
    }

    private fun handleLost() {
        if (!lostHandled.compareAndSet(false, true)) return
        TransferLog.w(TAG, "consecutive $MAX_FAIL_COUNT health failures → connection lost")
        onLog?.invoke("HTTPS 连续 $MAX_FAIL_COUNT 次健康检查失败，判定 PC 已断开")
        // Stopping before the callback lets onConnectionLost call start to rearm the monitor,
        // because start resets lostHandled and failCount.
        stop()
        try {
            onConnectionLost()
        } catch (e: Exception) {
            TransferLog.e(TAG, "onConnectionLost threw: ${e.message}", e)
        }
    }
}
