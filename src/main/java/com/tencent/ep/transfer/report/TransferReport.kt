/*
 * Each report call reads the volatile reporter once into a local, so a concurrent setReporter or
 * clear cannot swap it partway through that call. Anything the reporter throws is logged as a
 * warning rather than passed on to the caller.
 */
package com.tencent.ep.transfer.report

import com.tencent.ep.transfer.log.TransferLog

/**
 * [TransferReport] 是 TransferReporter 的全局代理，消费方代码不直接持有 reporter
 * 实例，而是调用本类静态方法。谁来真正上报由 [setReporter] 决定（未注入时只写 TransferLog）。
 */
object TransferReport {

    private const val TAG = "TransferReport"

    @Volatile
    private var reporter: TransferReporter? = null

    /**
     * 注入具体 reporter，传 null 表示清除。
     */
    @JvmStatic
    fun setReporter(reporter: TransferReporter?) {
        this.reporter = reporter
        TransferLog.i(TAG, "setReporter: ${reporter?.javaClass?.simpleName ?: "cleared"}")
    }

    /**
     * Same effect as setReporter(null), but without the log line.
     */
    @JvmStatic
    fun clear() {
        this.reporter = null
    }

    /**
     * 当前是否已注入 reporter。
     */
    @JvmStatic
    fun hasReporter(): Boolean = reporter != null

    @JvmStatic
    @JvmOverloads
    fun report(eventCode: String, params: Map<String, String> = emptyMap()) {
        val r = reporter
        if (r == null) {
            TransferLog.d(TAG, "report (no reporter): $eventCode $params")
            return
        }
        try {
            r.report(eventCode, params)
        } catch (e: Throwable) {
            TransferLog.w(TAG, "report failed: $eventCode, ${e.message}")
        }
    }
}
