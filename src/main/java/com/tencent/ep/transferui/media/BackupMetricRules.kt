/*
 * Stateless checks and arithmetic that decide whether backup speed-test and batch metrics can be
 * computed or reported.
 */
package com.tencent.ep.transferui.media

object BackupMetricRules {
    /**
     * Utilization requires pending files, a positive speed and a status exactly equal to
     * "success".
     */
    fun canComputeUtilization(
        preBenchmarkMBps: Double,
        pendingFiles: Int,
        preBenchmarkStatus: String
    ): Boolean = pendingFiles > 0 && preBenchmarkMBps > 0.0 && preBenchmarkStatus == "success"

    /** 按已发送字节与超时时长估算速度（MB/s），任一参数非正时返回 0。 */
    fun partialBenchmarkSpeedMBps(sentBytes: Long, timeoutMs: Long): Double =
        if (sentBytes > 0L && timeoutMs > 0L) {
            // For example, 5,242,880 bytes in 2000 ms is 5 MB over 2 s, which gives 2.5 MB/s.
            sentBytes / 1024.0 / 1024.0 / (timeoutMs / 1000.0)
        } else {
            0.0
        }

    /** 去重后无待备份项时应中止速测。 */
    fun shouldAbortBenchmarkAfterDedupe(pendingCount: Int): Boolean = pendingCount <= 0

    /** 仅在漏斗已开始且未暂停（或由手机端用户结束）时上报批次汇总。 */
    fun shouldReportBatchSummary(
        funnelStarted: Boolean,
        paused: Boolean,
        endedByMobileUser: Boolean
    ): Boolean = funnelStarted && (!paused || endedByMobileUser)
}
