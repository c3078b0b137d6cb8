/*
 * Runs one blocking HTTPS media backup round against a PC: a health check, a manifest fetch, local
 * dedupe, a batch start notice, concurrent uploads and a batch complete notice. Every exit path
 * builds a Result and passes it through finishBatch, which sends the reports. Each asynchronous
 * HttpsUploadManager call is made synchronous by a CountDownLatch with its own timeout, so a
 * missing callback leaves a default failure value. Instance fields hold per-round state shared
 * across threads: cancel() may come from any thread, upload callbacks update counters under
 * speedCursorLock, and benchmark results are written under preBenchmarkLock. run() resets all of
 * this on entry, so a second run on the same instance would reset the state of a round still in
 * progress.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import android.os.SystemClock
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.report.TransferSpeedSampler
import com.tencent.ep.transferui.RemoteTransferImpl
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * HTTPS 备份编排:
 *   ① 健康检查（通过后并行启动 benchmark 测速）
 *   ② 拉取去重清单
 *   ③ 本地按 key 去重
 *   ④ notify-start
 *   ⑤ 并发上传
 *   ⑥ notify-complete
 *
 * 所有阶段带超时，结果以结构化 Result 返回，上层据此决定 UI/重试。
 */
internal class HttpsBackupOrchestrator(
  context: Context,
  private val https: HttpsUploadManager = HttpsUploadManager.getInstance(context),
) {

  /**
   * Defaults describe a failed partial upload (endReason error, errorCode ERR_PARTIAL_UPLOAD), so
   * each early return sets endReason and errorCode itself. totalBytes is what actually succeeded,
   * or the reconciled figure after a cancel. attemptedBytes is the pending size after dedupe.
   * finishBatch reads these fields plus the file counts and the retry split to build the batch
   * summary.
   */
  data class Result(
    val success: Boolean,
    val paused: Boolean = false,
    /** 上传过程中因健康监控判定 PC 不可达而中断 */
    val networkAborted: Boolean = false,
    val successFiles: Int = 0,
    val failedFiles: Int = 0,
    val skippedFiles: Int = 0,
    val pendingFiles: Int = 0,
    val totalBytes: Long = 0,
    /** 本轮待传文件的总体积 */
    val attemptedBytes: Long = 0,
    /** 可重试的失败(网络异常/5xx/408/429)。 */
    val retryableFailures: Int = 0,
    /** 不适合自动重试的失败。 */
    val nonRetryableFailures: Int = 0,
    val durationMs: Long = 0,
    val message: String = "",
    /** 上传成功的照片数 */
    val successPhotoCount: Int = 0,
    /** 上传成功的视频数 */
    val successVideoCount: Int = 0,
    /** 结束原因(success/cancel/disconnect/error) */
    val endReason: String = END_ERROR,
    /** 错误码 */
    val errorCode: Int = ERR_PARTIAL_UPLOAD,
    /**
     * 平均速度(MB/s):`totalBytes / durationMs`,字节按 `1024*1024` 换算。
     * 为 0 时由 finishBatch 补算。
     */
    val speedMBps: Double = 0.0,
    /** 上报用:最代表失败原因的 HTTP 状态码(0=无) */
    val reportHttpCode: Int = 0,
    /** 上报用:最代表失败的错误摘要 */
    val reportErrorMsg: String = "",
    /** 上报用:HTTPS 子因 code（如 pc_https.put_timeout） */
    val reportSubReason: String = "",
    /** 本轮去重后待传的照片数。 */
    val pendingPhotos: Int = 0,
    /** 本轮去重后待传的视频数。 */
    val pendingVideos: Int = 0,
  )

  /**
   * Copied from run()'s backupId so finishBatch can tag both reports without the id being threaded
   * through every return path.
   */
  @Volatile private var activeBackupId: String = ""
  /**
   * Checked between stages and before each upload slot. run() clears it on entry, so a cancel()
   * issued before run() starts has no effect on that round.
   */
  private val cancelled = AtomicBoolean(false)
  /** 用户请求取消的时刻，用于计算取消后的排空静默时长。 */
  private val cancelRequestedAtMs = AtomicLong(0L)
  /** 是否已进入上传漏斗（onFunnelStart 之后），决定 finishBatch 是否上报 BatchSummary。 */
  private val funnelStarted = AtomicBoolean(false)
  /** 上传中断标志:由 [HttpsHealthMonitor] 判定 PC 不可达时置位 */
  private val aborted = AtomicBoolean(false)
  /** 本轮是否由手机端用户终止，随 complete 通知上报。 */
  private val endedByMobileUser = AtomicBoolean(false)

  /** 请求运行中的上传退出。已传成功的仍保留给 PC，下次可经去重跳过。 */
  fun cancel(endedByMobileUser: Boolean = false) {
    // The flag and timestamp are set before uploads are cancelled, so the run thread and upload
    // callbacks already see the round as cancelled. compareAndSet keeps the first request time
    // when cancel() is called repeatedly, and that time is where the post-cancel quiet period is
    // measured from.
    this.endedByMobileUser.set(endedByMobileUser)
    cancelRequestedAtMs.compareAndSet(0L, SystemClock.elapsedRealtime())
    cancelled.set(true)
    // Settling here counts down preBenchmarkDone, which releases a run thread blocked in
    // waitForPreBackupBenchmark.
    settleBenchmarkAsUserCancel()
    https.cancelAllUploads()
    TransferLog.i(TAG, "cancel requested endedByMobileUser=$endedByMobileUser")
  }

  fun isCancelled(): Boolean = cancelled.get()

  /** 上传阶段的 App 后台时长累计（上报 backgroundSec）。 */
  private var backgroundTracking = false
  /**
   * -1 means no background period is open. Any value of 0 or more is the elapsedRealtime at which
   * the current period began.
   */
  private var backgroundEnteredAtMs = -1L
  /**
   * Sum of closed background periods for this round, in milliseconds. It is converted to seconds
   * only by stopBackgroundTrackingAndGetSec.
   */
  private var totalBackgroundMs = 0L
  private val backgroundLock = Any()
  /**
   * Kept so finishBatch clears the benchmark snapshot for the same PC that run() set it for.
   */
  @Volatile private var activePcDeviceId: String = ""

  fun onAppEnteredBackground() {
    synchronized(backgroundLock) {
      // A period opens only while tracking is on and none is already open. Repeated background
      // signals therefore keep the earliest start, and signals before startBackgroundTracking are
      // ignored.
      if (backgroundTracking && backgroundEnteredAtMs < 0L) {
        backgroundEnteredAtMs = SystemClock.elapsedRealtime()
      }
    }
  }

  fun onAppEnteredForeground() {
    synchronized(backgroundLock) {
      // Closes the open period, if any. When tracking is off this does nothing.
      settleCurrentBackgroundPeriodLocked()
    }
  }

  /** 把后台累计器归零，run() 开头调用。 */
  private fun resetBackgroundTracking() {
    synchronized(backgroundLock) {
      backgroundTracking = false
      backgroundEnteredAtMs = -1L
      totalBackgroundMs = 0L
    }
  }

  /** 上传开始时开启累计；若此刻已在后台，立即开始计时。 */
  private fun startBackgroundTracking() {
    synchronized(backgroundLock) {
      backgroundTracking = true
      // Reads the app's current state so that a background period which began before uploads
      // started is counted from this moment instead of being missed.
      backgroundEnteredAtMs = if (RemoteTransferImpl.isAppInBackground()) SystemClock.elapsedRealtime() else -1L
    }
  }

  /** 把当前这段后台时长计入总数；调用方须持有 backgroundLock。 */
  private fun settleCurrentBackgroundPeriodLocked() {
    if (backgroundTracking && backgroundEnteredAtMs >= 0L) {
      // Example: a period entered at 10_000 and settled at 13_500 adds 3_500 ms, then the period
      // is marked closed with -1.
      totalBackgroundMs += (SystemClock.elapsedRealtime() - backgroundEnteredAtMs).coerceAtLeast(0L)
      backgroundEnteredAtMs = -1L
    }
  }

  /** 冻结本轮的后台累计时长（同时停止累计），返回秒数。 */
  private fun stopBackgroundTrackingAndGetSec(): Double = synchronized(backgroundLock) {
    settleCurrentBackgroundPeriodLocked()
    backgroundTracking = false
    // Example: a 3_500 ms total returns 3.5. Tracking is switched off here, so later background
    // events add nothing until the next round starts tracking.
    totalBackgroundMs / 1000.0
  }

  /** 上传前 benchmark 测速状态。PRE_BENCHMARK_* 常量见 companion。 */
  @Volatile private var preBenchmarkHandle: HttpsUploadManager.BenchmarkHandle? = null
  /**
   * Client-side benchmark speed. It is 0.0 before settling and after a fail or skip, and it seeds
   * the TransferSpeedSampler for the upload phase.
   */
  @Volatile private var preBenchmarkMBps: Double = 0.0
  /**
   * -1.0 means no server-reported speed. Only a successful benchmark stores a real value.
   */
  @Volatile private var preBenchmarkServerMBps: Double = -1.0
  @Volatile private var preBenchmarkSec: Double = 0.0
  /**
   * Takes the values pending, success, timeout, fail or skip, each written by one of the settle
   * paths below.
   */
  @Volatile private var preBenchmarkStatus: String = "pending"
  /**
   * 0 until settled. Upload start subtracts it to compute benchmarkAgeSec.
   */
  @Volatile private var preBenchmarkSettledAtMs: Long = 0L
  /**
   * Marks the benchmark result as written. The callback, cancel and wait-timeout paths write only
   * while it is still false.
   */
  private val preBenchmarkSettled = AtomicBoolean(false)
  /**
   * Recreated by each run() because a CountDownLatch cannot be reset. It is counted down once the
   * benchmark settles.
   */
  @Volatile private var preBenchmarkDone = CountDownLatch(1)
  private val preBenchmarkLock = Any()

  // 上传阶段的速率采样器。updateBytesSent 喂「已完成 + 失败已发 + 在途」字节,
  // stop 返回分位与直方图,在 finishBatch 中停止。
  @Volatile private var speedSampler: TransferSpeedSampler? = null
  /**
   * Seconds between benchmark settling and upload start, or -1 when unknown. Only the speed
   * quality report uses it.
   */
  @Volatile private var benchmarkAgeSec: Double = -1.0

  /**
   * 阻塞执行一轮 HTTPS 上传。
   *
   * @param isManual 触发来源(true=手动,false=自动)。透传到健康检查、batchStart/batchComplete 与上报 trigger。
   * @param isFirst  透传到健康检查上报（first/repeat）。
   * @param onLog 阶段日志输出
   * @param onFunnelStart 去重后待传的文件数/字节数/照片数/视频数，在 batchStart 前回调一次；回调异常只记日志。
   */
  fun run(
    backupId: String,
    pcDeviceId: String,
    photos: List<MediaItem>,
    videos: List<MediaItem>,
    isManual: Boolean = true,
    isFirst: Boolean = false,
    onProgress: (BackupProgressInfo) -> Unit,
    onLog: (String) -> Unit,
    onFunnelStart: ((pendingFiles: Int, pendingBytes: Long, pendingPhotos: Int, pendingVideos: Int) -> Unit)? = null,
  ): Result {
    // All per-round state is reset before any work starts, so flags and benchmark values from the
    // previous round, including a previous cancel, do not reach this round's reports.
    cancelled.set(false)
    cancelRequestedAtMs.set(0L)
    aborted.set(false)
    endedByMobileUser.set(false)
    funnelStarted.set(false)
    preBenchmarkDone = CountDownLatch(1)
    preBenchmarkSettled.set(false)
    preBenchmarkHandle = null
    preBenchmarkMBps = 0.0
    preBenchmarkServerMBps = -1.0
    preBenchmarkSec = 0.0
    preBenchmarkStatus = "pending"
    preBenchmarkSettledAtMs = 0L
    benchmarkAgeSec = -1.0
    // 清掉可能残留的上一轮 sampler,保证新一轮干净。
    speedSampler?.stop()
    speedSampler = null
    activeBackupId = backupId
    activePcDeviceId = pcDeviceId
    resetBackgroundTracking()
    // Publishes the reset pending values for this PC before the health check. The snapshot is
    // published again after the benchmark wait below.
    syncBenchmarkReportSnapshot(pcDeviceId)
    // 本轮最后一次失败的状态码与消息，供 finishBatch 上报。
    lastFailHttpCode = 0
    lastFailMsg = ""
    // Stored on the instance because awaitHealth, awaitBatchStart, awaitBatchComplete and
    // finishBatch read it rather than taking it as a parameter.
    this.isManual = isManual

    // Early exits before batch start measure duration from here. Later exits measure from
    // batchStartMs or uploadStartMs instead.
    val runStartMs = SystemClock.elapsedRealtime()
    // Reset here and set from the batchStart reply below, so finishBatch reports this round's
    // band.
    TransferBackupReportEnv.resetPcWifiBand()

    // ① 健康检查
    onLog("HTTPS ① 健康检查 device=${pcDeviceId.take(8)}...")
    // Blocks for at most HEALTH_TIMEOUT_SEC. A missing reply leaves a failed result with error
    // timeout, which takes the unreachable branch below.
    val health = awaitHealth(pcDeviceId, isFirst)
    // Cancellation is checked before the health outcome, so a user stop is reported as paused with
    // ERR_USER_CANCEL rather than as an unreachable PC.
    if (cancelled.get()) {
      return finishBatch(Result(
        success = false,
        paused = true,
        durationMs = elapsed(runStartMs),
        message = "PAUSED",
        endReason = END_CANCEL,
        errorCode = ERR_USER_CANCEL,
      ))
    }
    if (!health.success) {
      // Example: a null error produces the message ending in unknown.
      val msg = "PC 不可达: ${health.error ?: "unknown"}"
      return finishBatch(Result(
        success = false,
        durationMs = elapsed(runStartMs),
        message = msg,
        endReason = END_ERROR,
        errorCode = ERR_PC_UNREACHABLE,
        reportHttpCode = health.httpCode,
        reportErrorMsg = health.error.orEmpty(),
      ))
    }
    onLog("HTTPS ① 健康检查通过 activeUploads=${health.activeUploads}")

    // 健康检查确认通道可用后并行启动测速,不排在清单和去重之后。
    startPreBackupBenchmark(pcDeviceId)

    // ② 拉取去重清单
    onLog("HTTPS ② 拉取去重清单...")
    // Uses the default MANIFEST_TIMEOUT_SEC. A timeout arrives as a failure result, which the else
    // branch turns into an empty key set.
    val manifestResult = awaitManifest(pcDeviceId)
    if (cancelled.get()) {
      return finishBatch(Result(
        success = false,
        paused = true,
        durationMs = elapsed(runStartMs),
        message = "PAUSED",
        endReason = END_CANCEL,
        errorCode = ERR_USER_CANCEL,
      ))
    }
    val pcKeys = if (manifestResult.isSuccess) {
      // A success carrying a null list counts as an empty manifest. Converting to a HashSet makes
      // each dedupe lookup constant time.
      val keys = (manifestResult.getOrNull() ?: emptyList()).toHashSet()
      onLog("HTTPS ② 去重清单 ${keys.size} 条")
      keys
    } else {
      // 拉不到清单仍继续全量上传
      onLog("HTTPS ② 去重清单失败（继续全量）: ${manifestResult.exceptionOrNull()?.message}")
      emptySet()
    }

    // 待传文件及其媒体类型("photo"/"video")
    class UploadItem(val media: MediaItem, val mediaType: String)

    // ③ 本地去重
    val toUpload = ArrayList<UploadItem>()
    var dedupSkipped = 0
    (photos.map { UploadItem(it, "photo") } + videos.map { UploadItem(it, "video") }).forEach { item ->
      val key = dedupeKey(mediaRelPath(item.media, item.mediaType), item.media.size)
      if (key in pcKeys) dedupSkipped++ else toUpload.add(item)
    }
    onLog("HTTPS ③ 去重完成: 跳过 $dedupSkipped，待传 ${toUpload.size}")
    // When BackupMetricRules says the pending count does not call for a benchmark, the benchmark
    // is cancelled and marked skip. Otherwise the run thread waits for whatever remains of
    // PRE_BENCHMARK_TIMEOUT_MS, so the upload sampler starts from a settled speed.
    if (BackupMetricRules.shouldAbortBenchmarkAfterDedupe(toUpload.size)) {
      skipBenchmarkAfterDedupe()
    } else {
      waitForPreBackupBenchmark()
    }
    // Refreshes the snapshot with the settled benchmark values before any upload starts.
    syncBenchmarkReportSnapshot(pcDeviceId)
    if (cancelled.get()) {
      return finishBatch(Result(
        success = false,
        paused = true,
        durationMs = elapsed(runStartMs),
        message = "PAUSED",
        endReason = END_CANCEL,
        errorCode = ERR_USER_CANCEL,
      ))
    }

    // Start of the batch phase. The cancel, 403 and disk-full exits measure their durations from
    // here.
    val batchStartMs = SystemClock.elapsedRealtime()

    // 顶层 mediaManifest：包含全部媒体（不论是否已传过），与待传的 files 清单分开上报。
    val mediaManifest = ArrayList<Map<String, Any?>>(photos.size + videos.size)
    photos.forEach { item ->
      mediaManifest += mutableMapOf<String, Any?>(
        "fileName" to item.name,
        "fileSize" to item.size,
        "mediaType" to "photo",
        "subPath" to snapshotSubPath(item, "photo"),
      ).apply {
        // mtime is added only when positive, so an item with a time of 0 or less omits the key
        // entirely.
        if (item.sourceMtime > 0) put("mtime", item.sourceMtime)
      }
    }
    videos.forEach { item ->
      mediaManifest += mutableMapOf<String, Any?>(
        "fileName" to item.name,
        "fileSize" to item.size,
        "mediaType" to "video",
        "subPath" to snapshotSubPath(item, "video"),
      ).apply {
        if (item.sourceMtime > 0) put("mtime", item.sourceMtime)
      }
    }

    // Unlike the mediaManifest entries, these entries carry no subPath.
    val files = toUpload.map { item ->
      val m = item.media
      mutableMapOf<String, Any?>(
        "fileName" to m.name,
        "fileSize" to m.size,
        "mediaType" to item.mediaType,
      ).apply {
        if (m.sourceMtime > 0) put("mtime", m.sourceMtime)
      }
    }
    val pendingFileCount = toUpload.size
    // Total size of the files still to upload. It serves as totalBytes in progress and as
    // attemptedBytes in results.
    val batchTotalBytes = toUpload.sumOf { it.media.size }
    val pendingPhotosForReport = toUpload.count { it.mediaType == "photo" }
    val pendingVideosForReport = toUpload.count { it.mediaType == "video" }

    // 进入上传漏斗：回调异常不影响上传。
    try {
      onFunnelStart?.invoke(pendingFileCount, batchTotalBytes, pendingPhotosForReport, pendingVideosForReport)
    } catch (e: Throwable) {
      TransferLog.w(TAG, "onFunnelStart failed: ${e.message}")
    }
    // Set only after the pending totals were delivered. funnelStarted is passed to
    // BackupMetricRules.shouldReportBatchSummary, so results returned before this point pass
    // false.
    funnelStarted.set(true)

    // ④ notify-start
    onLog("HTTPS ④ batchStart files=${files.size} size=$batchTotalBytes")
    // Sends the full media manifest and the pending file list together. A reply missing after
    // BATCH_TIMEOUT_SEC leaves a failed result with error timeout and no 403 or 507 code.
    val batchStart = awaitBatchStart(pcDeviceId, backupId, files.size, batchTotalBytes, files, mediaManifest)
    // Recorded even when batchStart failed, so reports carry whatever band the reply held.
    TransferBackupReportEnv.setPcWifiBand(batchStart.wifiBand)
    if (cancelled.get()) {
      // A batchComplete with zero successes is sent before returning, so the PC that was just told
      // a batch started also hears that it ended.
      awaitBatchComplete(pcDeviceId, backupId, 0, files.size, 0L, (SystemClock.elapsedRealtime() - batchStartMs).coerceAtLeast(0L))
      return finishBatch(Result(
        success = false,
        paused = true,
        pendingFiles = files.size,
        attemptedBytes = batchTotalBytes,
        durationMs = (SystemClock.elapsedRealtime() - batchStartMs).coerceAtLeast(0L),
        message = "PAUSED",
        pendingPhotos = pendingPhotosForReport,
        pendingVideos = pendingVideosForReport,
        endReason = END_CANCEL,
        errorCode = ERR_USER_CANCEL,
      ))
    }
    // Failures are checked in order: a 403 auth failure first, then disk full, then any other
    // failure, which is only logged.
    if (!batchStart.success && batchStart.httpCode == 403) {
      return finishBatch(Result(
        success = false,
        pendingFiles = files.size,
        attemptedBytes = batchTotalBytes,
        durationMs = (SystemClock.elapsedRealtime() - batchStartMs).coerceAtLeast(0L),
        message = "PC 校验失败，请重新配对",
        endReason = END_ERROR,
        errorCode = ERR_PC_AUTH,
        reportHttpCode = 403,
        reportErrorMsg = batchStart.error.orEmpty(),
        reportSubReason = "pc_https.auth_fail",
        pendingPhotos = pendingPhotosForReport,
        pendingVideos = pendingVideosForReport,
      ))
    }
    // Disk full is detected by HTTP 507 or by the words disk or storage in the error text,
    // case-insensitively. Example: an error containing Storage with code 0 still ends the round
    // here.
    if (!batchStart.success && (batchStart.httpCode == 507 ||
        batchStart.error?.contains("disk", ignoreCase = true) == true ||
        batchStart.error?.contains("storage", ignoreCase = true) == true)) {
      // PC 磁盘不足：本轮直接失败返回。
      return finishBatch(Result(
        success = false,
        pendingFiles = files.size,
        attemptedBytes = batchTotalBytes,
        durationMs = (SystemClock.elapsedRealtime() - batchStartMs).coerceAtLeast(0L),
        message = batchStart.error ?: "PC disk full",
        endReason = END_ERROR,
        errorCode = ERR_BATCH_START,
        reportHttpCode = batchStart.httpCode,
        reportErrorMsg = batchStart.error.orEmpty(),
        reportSubReason = "pc_https.disk_full",
        pendingPhotos = pendingPhotosForReport,
        pendingVideos = pendingVideosForReport,
      ))
    }
    if (!batchStart.success) {
      // batchStart 其它失败不致命，继续上传。
      onLog("HTTPS ④ batchStart 非致命失败: ${batchStart.error}，继续上传")
    }

    val uploadStartMs = SystemClock.elapsedRealtime()
    // Background time is counted from here until finishBatch, so it covers only the upload phase.
    startBackgroundTracking()
    // When dedupe removed everything, the round reports 100 percent and success without starting
    // the sampler or the health monitor.
    if (toUpload.isEmpty()) {
      awaitBatchComplete(pcDeviceId, backupId, 0, 0, 0L, (SystemClock.elapsedRealtime() - uploadStartMs).coerceAtLeast(0L))
      onProgress(BackupProgressInfo(
        progressPercent = 100.0,
        processedFiles = 0L,
        totalFiles = 0L,
        processedBytes = 0L,
        totalBytes = 0L,
        currentFile = "",
      ))
      return finishBatch(Result(
        success = true,
        skippedFiles = dedupSkipped,
        durationMs = (SystemClock.elapsedRealtime() - uploadStartMs).coerceAtLeast(0L),
        message = "所有文件已备份，无需传输",
        endReason = END_SUCCESS,
        errorCode = ERR_NONE,
        pendingPhotos = 0,
        pendingVideos = 0,
      ))
    }

    // benchmark 结束到上传开始的间隔（秒），未结束为 -1。
    benchmarkAgeSec = if (preBenchmarkSettledAtMs > 0L) {
      (uploadStartMs - preBenchmarkSettledAtMs).coerceAtLeast(0L) / 1000.0
    } else {
      -1.0
    }
    // 上传阶段速率采样,在 finishBatch 中停止。
    val sampler = TransferSpeedSampler(preBenchmarkMBps)
    // Started before the first upload and stored in a field so upload callbacks and finishBatch
    // can reach it. finishBatch stops it on every return from here on.
    sampler.start()
    speedSampler = sampler
    onLog("HTTPS ⑤ 开始直传: ${toUpload.size} 个文件（并发≤$MAX_CONCURRENT）")

    // ⑤ 并发上传
    val successCount = AtomicInteger(0)
    // Counters are atomics because upload callbacks may run on threads other than the one running
    // run(). completedFiles counts every finished callback, success or failure, and drives the
    // progress percent.
    val failedCount = AtomicInteger(0)
    val successPhotos = AtomicInteger(0)
    val successVideos = AtomicInteger(0)
    val completedBytes = AtomicLong(0)
    val inFlightBytes = AtomicLong(0)
    // Bytes already sent for files that then failed. They are kept so the sent total does not drop
    // when a failed file leaves the in-flight map.
    val failedSentBytes = AtomicLong(0)
    val retryableFails = AtomicInteger(0)
    val nonRetryableFails = AtomicInteger(0)
    val completedFiles = AtomicInteger(0)

    // 每个在传文件的已传字节数（key = 文件 id），汇总为在途字节。
    val perFileSent = ConcurrentHashMap<String, Long>()
    // Dedupe keys of files whose callback reported success. They are used only in post-cancel
    // reconciliation, alongside the PC manifest.
    val clientConfirmedKeys = Collections.newSetFromMap(
      ConcurrentHashMap<String, Boolean>(),
    )

    // Caps uploads in flight at MAX_CONCURRENT. Each permit is released in that upload's
    // completion callback, not in this loop.
    val uploadSemaphore = Semaphore(MAX_CONCURRENT)
    // Sized to every pending file. Files that never started are counted down after the loop, so
    // the await does not wait for callbacks that will never come.
    val latch = CountDownLatch(toUpload.size)

    // 上传期间监控 PC 连通性，不可达时中断全部上传。
    val monitor = HttpsHealthMonitor(
      https = https,
      pcDeviceId = pcDeviceId,
      onConnectionLost = {
        if (aborted.compareAndSet(false, true)) {
          TransferLog.w(TAG, "health monitor: PC unreachable, abort all uploads")
          onLog("HTTPS PC 不可达，已中断本次传输")
          https.cancelAllUploads()
        }
      },
      onLog = onLog,
    )
    // Stopped and shut down in the finally block, however the upload loop exits.
    monitor.start()

    // 进度回调时间节流（每 200 ms 才 emit 一次）
    val lastProgressEmitMs = AtomicLong(0)

    // 汇总进度并回调；done=true 时不受节流限制。
    fun emitProgress(currentFileName: String, done: Boolean = false) {
      // Only the thread whose compareAndSet wins emits. Two callbacks that pass the time check
      // together therefore produce one update, even when done is true.
      val nowMs = SystemClock.elapsedRealtime()
      val last = lastProgressEmitMs.get()
      if (done || nowMs - last >= PROGRESS_MIN_INTERVAL_MS) {
        if (lastProgressEmitMs.compareAndSet(last, nowMs)) {
          val total = toUpload.size
          val completed = completedFiles.get()
          // 已完成字节 + 失败前已发字节 + 在途字节 = 真实发送字节。
          val transferredTotal = completedBytes.get() + failedSentBytes.get() + inFlightBytes.get()
          // The percent follows finished files, not bytes. Example: 3 of 8 files done gives 37.5.
          // processedBytes is the full sent total, while uploadedBytes counts only completed
          // files.
          onProgress(BackupProgressInfo(
            progressPercent = if (total <= 0) 100.0 else completed * 100.0 / total,
            processedFiles = completed.toLong(),
            totalFiles = total.toLong(),
            processedBytes = transferredTotal,
            totalBytes = batchTotalBytes,
            uploadedBytes = completedBytes.get(),
            currentFile = currentFileName,
            errorCount = failedCount.get().toLong(),
          ))
        }
      }
    }

    // Touched only by the run thread. It sets how many latch counts to release for unstarted files
    // and scales the await timeout.
    var startedCount = 0
    try {
      for (item in toUpload) {
        // Checked both before and after acquire, because a cancel or abort can arrive while the
        // thread is blocked waiting for a permit. The permit is returned before breaking.
        if (cancelled.get() || aborted.get()) break
        uploadSemaphore.acquire()
        if (cancelled.get() || aborted.get()) { uploadSemaphore.release(); break }

        val capturedItem = item
        val capturedMedia = item.media
        // The transfer id is the media id, or the file name when the id is blank.
        val udpKey = capturedMedia.id.ifBlank { capturedMedia.name }
        // Each attempt gets a fresh random fileId.
        val fileId = UUID.randomUUID().toString()

        // Uses the same snapshotSubPath as the dedupe key and mediaManifest, so all three name the
        // same location.
        val udpPath = snapshotSubPath(capturedMedia, capturedItem.mediaType)
        startedCount++

        https.uploadContent(
          pcDeviceId = pcDeviceId,
          localPath = capturedMedia.absolutePath.takeIf { it.isNotBlank() },
          localUri = capturedMedia.uri,
          transferId = udpKey,
          fileName = capturedMedia.name,
          fileSize = capturedMedia.size,
          fileHash = null,
          fileId = fileId,
          relativePath = udpPath,
          livePhotoId = null,
          isPairedVideo = false,
          mtimeEpochSec = capturedMedia.sourceMtime,
          onProgress = { id, sent, _ ->
            // 按文件 id 记录最新已传字节，再汇总成在途字节。
            synchronized(speedCursorLock) {
              // Summing every value under the lock gives a consistent in-flight total across
              // concurrent files. Example: files at 1 MB and 3 MB sent give 4 MB in flight.
              perFileSent[id] = sent
              val agg = perFileSent.values.sum()
              inFlightBytes.set(agg)
              // The sampler gets the same three-part sum that progress reports.
              speedSampler?.updateBytesSent(completedBytes.get() + failedSentBytes.get() + agg)
            }
            emitProgress(capturedMedia.name)
          },
        ) { ok, code, msg ->
          synchronized(speedCursorLock) {
            // Takes the last sent count stored under udpKey, or 0 if none, and recomputes the
            // in-flight sum without that entry.
            val lastSent = perFileSent.remove(udpKey) ?: 0L
            val agg = perFileSent.values.sum()
            inFlightBytes.set(agg)
            if (ok) {
              // Built the same way as the dedupe key, so reconciliation can compare it with PC
              // manifest entries.
              clientConfirmedKeys += dedupeKey(mediaRelPath(capturedMedia, capturedItem.mediaType), capturedMedia.size)
              successCount.incrementAndGet()
              // A success adds the full file size, not the last sent count.
              completedBytes.addAndGet(capturedMedia.size)
              if (capturedItem.mediaType == "video") successVideos.incrementAndGet() else successPhotos.incrementAndGet()
            } else {
              // Clamped to the file size. Example: a 5 MB file that failed after 2 MB adds 2 MB,
              // and a negative count adds 0.
              failedSentBytes.addAndGet(lastSent.coerceIn(0L, capturedMedia.size))
              // -3 是主动中断，不计入失败统计。
              if (code != -3) {
                failedCount.incrementAndGet()
                // Example: codes -1, 408, 429 and 503 count as retryable, while 404 counts as
                // non-retryable.
                if (isRetryableUploadFailure(code)) retryableFails.incrementAndGet() else nonRetryableFails.incrementAndGet()
                // A code of 0 or less keeps the previous code, and a blank message keeps the
                // previous message, so the pair may come from different failures.
                lastFailHttpCode = if (code > 0) code else lastFailHttpCode
                lastFailMsg = msg?.takeIf { it.isNotBlank() } ?: lastFailMsg
                TransferLog.w(TAG, "upload fail ${capturedMedia.name}: code=$code err=$msg")
              }
            }
            speedSampler?.updateBytesSent(completedBytes.get() + failedSentBytes.get() + agg)
          }
          // Incremented for success, failure and code -3 alike, so an interrupted file still
          // advances progress.
          completedFiles.incrementAndGet()
          emitProgress(capturedMedia.name, true)
          // The permit is released before countDown: it lets the loop start the next file, and the
          // latch then records this file as finished.
          uploadSemaphore.release()
          latch.countDown()
        }
      }
      // 未启动的文件不会回调，替它们把 latch 减掉。
      repeat(toUpload.size - startedCount) { latch.countDown() }
      // Example: 3 started files wait at most 1_800 s, and 10 files would give 6_000 s, capped at
      // 3_600. The await's boolean is ignored, so after a timeout the round tallies whatever the
      // counters hold. With nothing started the latch is already at zero and await returns at
      // once.
      try {
        // 等待上限随已启动文件数缩放，最多 1 小时。
        latch.await(
          (startedCount.coerceAtLeast(1) * UPLOAD_TIMEOUT_SEC).coerceAtMost(3_600L),
          TimeUnit.SECONDS,
        )
      } catch (e: InterruptedException) {
        // An interrupt ends the wait early, and results are tallied from the counters as they
        // stand.
        TransferLog.w(TAG, "upload await interrupted: ${e.message}")
      }
    } finally {
      monitor.stop()
      monitor.shutdown()
    }

    // Measured from uploadStartMs, so health check, manifest, dedupe and batchStart time are
    // excluded.
    val uploadDurationMs = (SystemClock.elapsedRealtime() - uploadStartMs).coerceAtLeast(0L)
    // These are var because post-cancel reconciliation may replace them with PC-side counts.
    var ok = successCount.get()
    val fail = failedCount.get()
    var bytes = completedBytes.get()
    var okPhotos = successPhotos.get()
    var okVideos = successVideos.get()

    // 健康监控中断：用实际部分结果收尾，跳过 batchComplete 回执。
    if (aborted.get() && !cancelled.get()) {
      TransferLog.w(TAG, "aborted by health monitor: ok=$ok fail=$fail bytes=$bytes durationMs=$uploadDurationMs")
      return finishBatch(Result(
        success = false,
        networkAborted = true,
        successFiles = ok,
        failedFiles = fail,
        skippedFiles = dedupSkipped,
        pendingFiles = toUpload.size,
        totalBytes = bytes,
        attemptedBytes = batchTotalBytes,
        retryableFailures = retryableFails.get(),
        nonRetryableFailures = nonRetryableFails.get(),
        durationMs = uploadDurationMs,
        message = "PC 不可达，传输已中断",
        successPhotoCount = successPhotos.get(),
        successVideoCount = successVideos.get(),
        endReason = END_DISCONNECT,
        errorCode = ERR_CONNECTION_LOST,
        reportHttpCode = lastFailHttpCode,
        reportErrorMsg = lastFailMsg.ifBlank { "health monitor abort" },
        reportSubReason = "pc_https.health_abort",
        pendingPhotos = pendingPhotosForReport,
        pendingVideos = pendingVideosForReport,
      ))
    }

    // 取消后等 PC 排空，再以 PC 清单校正成功计数；拉不到清单则保留客户端计数。
    if (cancelled.get() && startedCount > 0) {
      // The drained result only goes into the log. The manifest is fetched either way, with the
      // shorter POST_CANCEL_MANIFEST_TIMEOUT_SEC.
      val drained = waitForPcUploadsToSettle(pcDeviceId)
      val finalManifest = awaitManifest(
        pcDeviceId,
        timeoutSec = POST_CANCEL_MANIFEST_TIMEOUT_SEC,
      )
      if (finalManifest.isSuccess) {
        val clientCounts = CancelledUploadManifestReconciler.Counts(
          files = ok,
          bytes = bytes,
          photos = okPhotos,
          videos = okVideos,
        )
        // Receives each pending file's key, size and video flag, together with the PC manifest
        // keys and the client-confirmed keys. The counts it returns replace the client's own
        // counts.
        val reconciled = CancelledUploadManifestReconciler.reconcile(
          toUpload.map {
            CancelledUploadManifestReconciler.PendingFile(
              dedupeKey(mediaRelPath(it.media, it.mediaType), it.media.size),
              it.media.size,
              it.mediaType == "video",
            )
          },
          (finalManifest.getOrNull() ?: emptyList()).toHashSet(),
          clientConfirmedKeys.toHashSet(),
          clientCounts,
        )
        ok = reconciled.files
        bytes = reconciled.bytes
        okPhotos = reconciled.photos
        okVideos = reconciled.videos
        TransferLog.i(
          TAG,
          "post-cancel manifest reconciled drained=$drained client=${clientCounts.files}/${clientCounts.bytes} pc=$ok/$bytes",
        )
      } else {
        TransferLog.w(TAG, "post-cancel manifest failed, keep client counts: ${finalManifest.exceptionOrNull()?.message}")
      }
    }

    // ⑥ notify-complete
    onLog("HTTPS ⑥ batchComplete success=$ok failed=$fail bytes=$bytes")
    // Sent on both the cancel path and normal completion, after any reconciliation, so the PC
    // receives the corrected counts. The ack is used only to build report fields below.
    val complete = awaitBatchComplete(
      pcDeviceId, backupId,
      successFiles = ok,
      failedFiles = fail,
      totalBytes = bytes,
      durationMs = uploadDurationMs,
    )
    // A cancelled round returns paused even if every file finished before the cancel.
    if (cancelled.get()) {
      return finishBatch(Result(
        success = false,
        paused = true,
        successFiles = ok,
        failedFiles = fail,
        skippedFiles = dedupSkipped,
        pendingFiles = toUpload.size,
        totalBytes = bytes,
        attemptedBytes = batchTotalBytes,
        retryableFailures = retryableFails.get(),
        nonRetryableFailures = nonRetryableFails.get(),
        durationMs = uploadDurationMs,
        message = "PAUSED",
        successPhotoCount = okPhotos,
        successVideoCount = okVideos,
        endReason = END_CANCEL,
        errorCode = ERR_USER_CANCEL,
      ))
    }

    // Any counted failure fails the round. Interruptions with code -3 never reach failedCount, so
    // they do not affect this.
    val success = fail == 0

    // Example: 7 successes and 3 failures out of 10 give 70.0 percent and 10 processed files.
    val finalProgress = BackupProgressInfo(
      progressPercent = if (success || toUpload.isEmpty()) 100.0
      else ok * 100.0 / toUpload.size,
      processedFiles = (ok + fail).toLong(),
      totalFiles = toUpload.size.toLong(),
      processedBytes = bytes,
      totalBytes = batchTotalBytes,
      uploadedBytes = bytes,
      currentFile = "",
      errorCount = fail.toLong(),
    )
    onProgress(finalProgress)

    // On success, the message format may come from
    // BackupCompleteNotifier.completeContentFormatOverride, with the success count as its single
    // argument.
    val msg = when {
      success && fail == 0 ->
        BackupCompleteNotifier.completeContentFormatOverride?.let { String.format(it, ok) }
          ?: "$ok 个文件已传输至电脑"
      success -> "$ok 个文件已传输至电脑，$fail 个文件传输失败"
      else -> "HTTPS 备份失败: 成功 $ok / 失败 $fail"
    }

    // 失败时按最后一次失败推断上传子因；推断不出且 batchComplete 失败时归为 batch_complete_fail。
    val subReason = if (success) ""
    else inferPutSubReason(lastFailHttpCode, lastFailMsg).ifBlank {
      // Example: last failure code 0 with a message containing timeout gives pc_https.put_timeout.
      // A local read error such as cannot open gives blank, so a failed batchComplete then yields
      // pc_https.batch_complete_fail.
      if (!complete.ok) "pc_https.batch_complete_fail" else ""
    }
    // 上报状态码：优先上传失败的状态码，其次 batchComplete 的 HTTP 错误码。
    val reportCode = when {
      // Example: a last upload failure of 503 is reported even if batchComplete also failed. With
      // no upload code, a failed ack's code is used only when it is positive.
      lastFailHttpCode > 0 -> lastFailHttpCode
      !complete.ok && complete.httpCode > 0 -> complete.httpCode
      else -> 0
    }
    // Falls back to the batchComplete error only when the round failed and the ack was not ok.
    val reportMsg = when {
      !lastFailMsg.isNullOrBlank() -> lastFailMsg
      !success && !complete.ok -> complete.error.orEmpty()
      else -> lastFailMsg
    }
    TransferLog.i(
      TAG,
      "done success=$success ok=$ok fail=$fail skipped=$dedupSkipped bytes=$bytes durationMs=$uploadDurationMs completeOk=${complete.ok} sub=$subReason",
    )
    // A failed round ends as error with ERR_PARTIAL_UPLOAD even when every failure was retryable.
    // The retryable and non-retryable counts let the caller decide what to do.
    val result = Result(
      success = success,
      successFiles = ok,
      failedFiles = fail,
      skippedFiles = dedupSkipped,
      pendingFiles = toUpload.size,
      totalBytes = bytes,
      attemptedBytes = batchTotalBytes,
      retryableFailures = retryableFails.get(),
      nonRetryableFailures = nonRetryableFails.get(),
      durationMs = uploadDurationMs,
      message = msg,
      successPhotoCount = successPhotos.get(),
      successVideoCount = successVideos.get(),
      endReason = if (success) END_SUCCESS else END_ERROR,
      errorCode = if (success) ERR_NONE else ERR_PARTIAL_UPLOAD,
      reportHttpCode = reportCode,
      reportErrorMsg = reportMsg,
      reportSubReason = subReason,
      pendingPhotos = pendingPhotosForReport,
      pendingVideos = pendingVideosForReport,
    )
    return finishBatch(result)
  }

  // ── internals ───────────────────────────────────────────────

  private fun awaitHealth(pcDeviceId: String, isFirst: Boolean): HttpsUploadManager.HealthResult {
    // This is the pattern all await helpers share: the result starts as a timeout failure, the
    // callback overwrites it and counts down, and a reply that arrives after the wait has no
    // effect on the value already returned.
    val latch = CountDownLatch(1)
    var result: HttpsUploadManager.HealthResult = HttpsUploadManager.HealthResult(false, error = "timeout")
    // Passes the trigger and first/repeat values so the health check event carries this round's
    // context.
    https.checkHealth(
      pcDeviceId,
      null,
      "pre_backup_connectivity",
      HttpsUploadManager.HealthReportContext(
        trigger = if (isManual) "manual" else "auto",
        isFirst = if (isFirst) "first" else "repeat",
      ),
    ) { r ->
      result = r
      latch.countDown()
    }
    latch.await(HEALTH_TIMEOUT_SEC, TimeUnit.SECONDS)
    return result
  }

  /**
   * Serializes in-flight map updates, sums, sampler feeds and failure fields across upload
   * callbacks.
   */
  private val speedCursorLock = Any()

  /** 启动上传前测速；拿不到句柄时直接记为 skip。 */
  private fun startPreBackupBenchmark(pcDeviceId: String) {
    // The callback may run at any point after this, even after a cancel or skip has already
    // settled the state. The settled check turns it into a no-op in that case.
    preBenchmarkStatus = "pending"
    val handle = https.startBenchmark(
      pcDeviceId,
      PRE_BENCHMARK_SIZE_BYTES,
      PRE_BENCHMARK_PARALLELISM,
      PRE_BENCHMARK_TIMEOUT_MS,
    ) { result ->
      synchronized(preBenchmarkLock) {
        if (!preBenchmarkSettled.get()) {
          preBenchmarkSettled.set(true)
          // A timed-out run keeps its partial client speed, while any other failure reports 0.0.
          // Example: a timeout measured at 12.5 MB/s keeps 12.5.
          preBenchmarkMBps = if (!result.success && !result.timedOut) 0.0 else result.clientSpeedMBps
          preBenchmarkServerMBps = if (result.success) result.serverSpeedMBps else -1.0
          // A timeout is reported as the full budget of 5.0 s.
          preBenchmarkSec = if (result.timedOut) PRE_BENCHMARK_TIMEOUT_MS / 1000.0
          else result.elapsedSec.coerceAtLeast(0.0)
          preBenchmarkStatus = if (result.success) "success" else if (result.timedOut) "timeout" else "fail"
          preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
          preBenchmarkDone.countDown()
        }
      }
    }
    preBenchmarkHandle = handle
    // A null handle means no benchmark is running. It is settled as skip at once so the waiter in
    // waitForPreBackupBenchmark does not block.
    if (handle == null) {
      synchronized(preBenchmarkLock) {
        if (preBenchmarkSettled.compareAndSet(false, true)) {
          preBenchmarkStatus = "skip"
          preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
          preBenchmarkDone.countDown()
        }
      }
    }
  }

  /** 用户取消时结束测速：尚未出结果的记为 skip。 */
  private fun settleBenchmarkAsUserCancel() {
    synchronized(preBenchmarkLock) {
      // compareAndSet keeps a result that already arrived. The handle is cancelled and dropped in
      // either case.
      if (preBenchmarkSettled.compareAndSet(false, true)) {
        preBenchmarkMBps = 0.0
        preBenchmarkServerMBps = -1.0
        preBenchmarkSec = 0.0
        preBenchmarkStatus = "skip"
        preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
        preBenchmarkDone.countDown()
      }
      preBenchmarkHandle?.cancel()
      preBenchmarkHandle = null
    }
  }

  /** 去重后无需测速时强制记为 skip 并取消测速。 */
  private fun skipBenchmarkAfterDedupe() {
    synchronized(preBenchmarkLock) {
      // Unlike the other settle paths, this one overwrites a result that already arrived with skip
      // values.
      preBenchmarkSettled.set(true)
      preBenchmarkMBps = 0.0
      preBenchmarkServerMBps = -1.0
      preBenchmarkSec = 0.0
      preBenchmarkStatus = "skip"
      preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
      preBenchmarkHandle?.cancel()
      preBenchmarkHandle = null
      // Counting down a latch that is already at zero does nothing, so a repeated countDown here
      // is harmless.
      preBenchmarkDone.countDown()
    }
    TransferLog.i(TAG, "benchmark skip after dedupe")
  }

  private fun waitForPreBackupBenchmark() {
    val handle = preBenchmarkHandle
    if (!preBenchmarkSettled.get() && handle != null) {
      // Waits only for what remains of the 5_000 ms budget. Example: after 3_200 ms of benchmark,
      // the wait is at most 1_800 ms.
      val waitMs = (PRE_BENCHMARK_TIMEOUT_MS - handle.elapsedMs()).coerceAtLeast(0L)
      if (waitMs > 0L) {
        try {
          preBenchmarkDone.await(waitMs, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
          Thread.currentThread().interrupt()
          TransferLog.w(TAG, "benchmark await interrupted: ${e.message}")
        }
      }
    }
    synchronized(preBenchmarkLock) {
      // Still unsettled after the wait means the callback did not arrive in time. The speed is
      // estimated from bytes sent over the full budget, and the status becomes timeout.
      if (preBenchmarkSettled.compareAndSet(false, true)) {
        val sentBytes = handle?.sentBytes() ?: 0L
        preBenchmarkMBps = BackupMetricRules.partialBenchmarkSpeedMBps(sentBytes, PRE_BENCHMARK_TIMEOUT_MS)
        preBenchmarkServerMBps = -1.0
        preBenchmarkSec = (PRE_BENCHMARK_TIMEOUT_MS / 1000.0)
        preBenchmarkStatus = "timeout"
        preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
        handle?.cancel()
        preBenchmarkDone.countDown()
        TransferLog.w(TAG, "benchmark aggregate timeout streams=$PRE_BENCHMARK_PARALLELISM sentBytes=$sentBytes")
      }
      // The handle is dropped after every wait, so later cancel or skip calls do not cancel it
      // again.
      preBenchmarkHandle = null
    }
  }

  /**
   * The wait is in milliseconds from POST_CANCEL_HEALTH_WAIT_MS, so each drain poll blocks for at
   * most 2 s.
   */
  private fun awaitPostCancelHealth(pcDeviceId: String): HttpsUploadManager.HealthResult {
    val latch = CountDownLatch(1)
    var result = HttpsUploadManager.HealthResult(false, error = "timeout")
    https.checkHealth(pcDeviceId, null, "backup_heartbeat") { r ->
      result = r
      latch.countDown()
    }
    latch.await(POST_CANCEL_HEALTH_WAIT_MS, TimeUnit.MILLISECONDS)
    return result
  }

  /** 取消后轮询 PC 活跃上传数，直到排空或超时；返回是否已排空。 */
  private fun waitForPcUploadsToSettle(pcDeviceId: String): Boolean {
    // Quiet time is measured from the cancel request, or from now if none was recorded. The
    // deadline is 3 s after this call.
    val requestedAtMs = cancelRequestedAtMs.get()
    val now = SystemClock.elapsedRealtime()
    val effectiveRequestedAtMs = if (requestedAtMs > 0L) requestedAtMs else now
    val deadlineMs = now + POST_CANCEL_DRAIN_TIMEOUT_MS
    val gate = PcUploadDrainGate(minQuietMs = POST_CANCEL_MIN_QUIET_MS)
    // Each pass can take up to 2 s of health wait plus up to 250 ms of sleep. With a 3 s deadline,
    // slow replies allow only one or two polls.
    while (SystemClock.elapsedRealtime() < deadlineMs) {
      val health = awaitPostCancelHealth(pcDeviceId)
      // A failed health reply ends the wait at once as not drained. The caller still fetches the
      // manifest afterwards.
      if (!health.success) {
        TransferLog.w(TAG, "post-cancel drain health failed: ${health.error}")
        return false
      }
      val quietForMs = (SystemClock.elapsedRealtime() - effectiveRequestedAtMs).coerceAtLeast(0L)
      // The gate decides from the active upload count and the quiet time, with its minimum quiet
      // time set to 750 ms.
      val drained = gate.observe(health.activeUploads, quietForMs)
      TransferLog.i(
        TAG,
        "post-cancel drain active=${health.activeUploads} quietMs=$quietForMs " +
          "zeroSamples=${gate.zeroSamples()}",
      )
      if (drained) return true
      val remainingMs = deadlineMs - SystemClock.elapsedRealtime()
      if (remainingMs <= 0) break
      try {
        // The sleep is capped at the remaining time so it never runs past the deadline.
        Thread.sleep(POST_CANCEL_POLL_INTERVAL_MS.coerceAtMost(remainingMs))
      } catch (e: InterruptedException) {
        // Restores the interrupt status before giving up, so callers further up can still see the
        // interrupt.
        Thread.currentThread().interrupt()
        TransferLog.w(TAG, "post-cancel drain interrupted: ${e.message}")
        return false
      }
    }
    TransferLog.w(TAG, "post-cancel drain timed out; fetching manifest once")
    return false
  }

  /**
   * The timeout parameter lets the post-cancel fetch use a shorter wait with the same code.
   */
  private fun awaitManifest(
    pcDeviceId: String,
    timeoutSec: Long = MANIFEST_TIMEOUT_SEC,
  ): TransferResult<List<String>> {
    val latch = CountDownLatch(1)
    var result: TransferResult<List<String>> = TransferResult.failure(Exception("timeout"))
    https.fetchBackupManifest(pcDeviceId) { r ->
      result = r
      latch.countDown()
    }
    latch.await(timeoutSec, TimeUnit.SECONDS)
    return result
  }

  private fun awaitBatchStart(
    pcDeviceId: String,
    backupId: String,
    totalFiles: Int,
    totalSize: Long,
    files: List<Map<String, Any?>>,
    mediaManifest: List<Map<String, Any?>>,
  ): HttpsUploadManager.BatchStartResult {
    val latch = CountDownLatch(1)
    var result: HttpsUploadManager.BatchStartResult = HttpsUploadManager.BatchStartResult(false, error = "timeout")
    https.notifyBatchStart(
      pcDeviceId,
      backupId,
      totalFiles,
      totalSize,
      files,
      mediaManifest,
      isManual,
    ) { r ->
      result = r
      latch.countDown()
    }
    latch.await(BATCH_TIMEOUT_SEC, TimeUnit.SECONDS)
    return result
  }

  private fun awaitBatchComplete(
    pcDeviceId: String,
    backupId: String,
    successFiles: Int,
    failedFiles: Int,
    totalBytes: Long,
    durationMs: Long,
  ): BatchCompleteAck {
    // Unlike the other helpers, this one checks the await result. If the callback has not arrived
    // in time, a fresh timeout ack is returned, whatever the callback writes later.
    val latch = CountDownLatch(1)
    var result = BatchCompleteAck(false, error = "timeout")
    https.notifyBatchComplete(
      pcDeviceId,
      backupId,
      successFiles,
      failedFiles,
      totalBytes,
      durationMs,
      endedByMobileUser.get(),
      isManual,
    ) { success, error ->
      result = BatchCompleteAck(success, error = error)
      latch.countDown()
    }
    val completed = latch.await(BATCH_TIMEOUT_SEC, TimeUnit.SECONDS)
    return if (completed) result else BatchCompleteAck(false, error = "timeout")
  }

  /** 本轮最后一次上传失败的 HTTP 状态码（>0 才覆盖）与非空错误消息，供上报用。 */
  @Volatile private var lastFailHttpCode = 0
  @Volatile private var lastFailMsg = ""

  /**
   * 本轮触发来源：true=手动，false=自动。
   * 透传到健康检查、batchStart/batchComplete 与上报 trigger。
   */
  @Volatile private var isManual: Boolean = true

  /**
   * Every run() exit passes through here. The sampler field is detached before stopping the
   * sampler, so later upload callbacks find null and stop feeding it.
   */
  private fun finishBatch(result: Result): Result {
    val sampler = speedSampler
    speedSampler = null
    val sampled = sampler?.stop()
    // Example: 52_428_800 bytes in 10_000 ms is 50 MB over 10 s, which gives 5.0 MB/s.
    val finalSpeedMBps = if (result.speedMBps > 0.0) result.speedMBps
      else calcSpeedMBps(result.totalBytes, result.durationMs)
    // attempted is at least the number of files with an outcome. Example: pendingFiles 0 with 2
    // successes and 1 failure reports 3.
    val attempted = result.pendingFiles.coerceAtLeast(result.successFiles + result.failedFiles)
    val retryable = result.retryableFailures
    // If the two failure categories do not add up to failedFiles, nonRetryable becomes the
    // remainder. Example: failed 5 and retryable 2 with nonRetryable 1 reports nonRetryable 3.
    val nonRetryable = if (result.nonRetryableFailures + retryable == result.failedFiles) {
      result.nonRetryableFailures
    } else {
      (result.failedFiles - retryable).coerceAtLeast(0)
    }
    // stopBackgroundTrackingAndGetSec is called on both branches, so tracking always ends with the
    // round.
    if (BackupMetricRules.shouldReportBatchSummary(funnelStarted.get(), result.paused, endedByMobileUser.get())) {
      TransferReport.report(
        "tf_proto_https_upload_batch_summary",
        mapOf(
          "dimension" to TransferEvents.dimOf(
            "endReason" to result.endReason,
            "attempted" to attempted,
            "succeeded" to result.successFiles,
            "failed" to result.failedFiles,
            "retryable" to retryable,
            "nonRetryable" to nonRetryable,
            "totalBytes" to result.totalBytes,
            "attemptedBytes" to result.attemptedBytes,
            "durationMs" to result.durationMs,
            "avgSpeedMBps" to String.format(Locale.US, "%.4f", finalSpeedMBps),
            "errorCode" to result.errorCode,
            "wifiBand" to TransferBackupReportEnv.pcWifiBand,
            "preBenchmarkMBps" to String.format(Locale.US, "%.4f", preBenchmarkMBps),
            "preBenchmarkServerMBps" to String.format(Locale.US, "%.4f", preBenchmarkServerMBps),
            "preBenchmarkSec" to String.format(Locale.US, "%.3f", preBenchmarkSec),
            "preBenchmarkStatus" to preBenchmarkStatus,
            "backupId" to activeBackupId,
            "trigger" to if (isManual) "manual" else "auto",
            "backgroundSec" to String.format(Locale.US, "%.2f", stopBackgroundTrackingAndGetSec()),
          ),
        ),
      )
    } else {
      stopBackgroundTrackingAndGetSec()
      TransferLog.i(
        TAG,
        "skip BatchSummary pre-Start/paused endReason=${result.endReason} errorCode=${result.errorCode} paused=${result.paused}",
      )
    }
    // Sent only when the sampler collected at least one sample, independent of the batch summary
    // rule.
    if (sampled != null && sampled.sampleCount > 0) {
      TransferReport.report(
        "tf_proto_https_upload_speed_quality",
        mapOf(
          "dimension" to TransferEvents.dimOf(
            "backupId" to activeBackupId,
            "preBenchmarkMBps" to String.format(Locale.US, "%.2f", preBenchmarkMBps),
            "preBenchmarkServerMBps" to String.format(Locale.US, "%.2f", preBenchmarkServerMBps),
            "preBenchmarkStatus" to preBenchmarkStatus,
            "benchmarkAgeSec" to String.format(Locale.US, "%.1f", benchmarkAgeSec),
            "durationMs" to result.durationMs,
            "wifiBand" to TransferBackupReportEnv.pcWifiBand,
            "endReason" to result.endReason,
            "trigger" to if (isManual) "manual" else "auto",
            "sampleCount" to sampled.sampleCount,
            "sampleWindowMs" to sampled.sampleWindowMs,
            "speedQuantiles" to sampled.speedQuantiles,
            "speedHistogram" to sampled.speedHistogram,
          ),
        ),
      )
    }
    // Cleared for the PC recorded in run(), after both reports have read the benchmark fields.
    https.clearBenchmarkReportSnapshot(activePcDeviceId)
    // A copy is made only when the speed changed. Otherwise the same instance is returned.
    return if (result.speedMBps == finalSpeedMBps) result else result.copy(speedMBps = finalSpeedMBps)
  }

  /**
   * Called at run start and again after the benchmark settles or is skipped, so the snapshot first
   * carries pending and later the final status.
   */
  private fun syncBenchmarkReportSnapshot(pcDeviceId: String) {
    https.setBenchmarkReportSnapshot(
      pcDeviceId,
      HttpsUploadManager.BenchmarkReportSnapshot(
        clientSpeedMBps = preBenchmarkMBps,
        serverSpeedMBps = preBenchmarkServerMBps,
        status = preBenchmarkStatus,
      ),
    )
  }

  /** 去重 key：相对路径 + 文件大小。 */
  private fun dedupeKey(relPath: String, fileSize: Long): String = "$relPath|$fileSize"

  /**
   * Example: a video v.mp4 with relativePath Camera gives Videos/Camera/v.mp4.
   */
  private fun mediaRelPath(media: MediaItem, mediaType: String): String =
    "${snapshotSubPath(media, mediaType)}/${media.name}"

  /** PC 端子目录：Photos/Videos 加上去掉首尾 '/' 的相对路径。 */
  private fun snapshotSubPath(media: MediaItem, mediaType: String): String {
    // Any media type other than video goes under Photos. Example: a relativePath of /DCIM/Camera/
    // with surrounding spaces becomes Photos/DCIM/Camera, and a blank one gives just Photos.
    val root = if (mediaType == "video") "Videos" else "Photos"
    val relativePath = media.relativePath.trim().trim('/')
    return if (relativePath.isNotEmpty()) "$root/$relativePath" else root
  }

  /**
   * Clamped so a negative difference gives 0.
   */
  private fun elapsed(startMs: Long): Long = (SystemClock.elapsedRealtime() - startMs).coerceAtLeast(0L)

  /** 字节数 + 耗时(ms) → MB/s。 */
  private fun calcSpeedMBps(bytes: Long, durationMs: Long): Double {
    // Zero or negative bytes or duration return 0.0 instead of dividing.
    if (durationMs <= 0 || bytes <= 0) return 0.0
    return (bytes.toDouble() / 1_048_576.0) / (durationMs / 1_000.0)
  }

  /** 把上传失败映射为上报子因(磁盘 / 4xx / 5xx / 超时 / 连接重置 / 其它)。 */
  private fun inferPutSubReason(httpCode: Int, err: String): String {
    // Branch order decides the result: local read errors, then disk, then 5xx, then 4xx, and only
    // after those the message keywords. Example: code 504 with timeout in the text gives
    // put_http_5xx, not put_timeout.
    val e = err.lowercase(Locale.US)
    return when {
      "cannot open" in e || "open uri" in e || "filenotfound" in e -> "" // 本地读不到: 不归上传子因
      httpCode == 507 || "disk" in e || "storage" in e -> "pc_https.disk_full"
      httpCode >= 500 -> "pc_https.put_http_5xx"
      httpCode in 400..499 -> "pc_https.put_http_4xx"
      "timeout" in e || "timed out" in e -> "pc_https.put_timeout"
      "reset" in e || "broken pipe" in e || "connection" in e
        || "connect" in e || "unreachable" in e || "enotconn" in e -> "pc_https.put_conn_reset"
      // Reached only when no earlier branch matched. A positive code below 400 or a blank message
      // falls through to blank.
      httpCode <= 0 && e.isNotBlank() -> "pc_https.other"
      else -> ""
    }
  }

  /** 网络异常(code<0)、5xx、408、429 视为可重试。 */
  private fun isRetryableUploadFailure(code: Int): Boolean =
    code < 0 || code >= 500 || code == 408 || code == 429

  /**
   * Holds the batchComplete callback's outcome. A timeout is represented as ok false with the
   * error timeout.
   */
  internal data class BatchCompleteAck(val ok: Boolean, val httpCode: Int = 0, val error: String? = null)

  companion object {
    private const val TAG = "HttpsBackupOrchestrator"
    /**
     * Latch timeouts in seconds. The POST_CANCEL values below are in milliseconds, except the
     * manifest timeout.
     */
    private const val HEALTH_TIMEOUT_SEC = 21L
    private const val MANIFEST_TIMEOUT_SEC = 60L
    private const val BATCH_TIMEOUT_SEC = 60L
    private const val UPLOAD_TIMEOUT_SEC = 600L
    /**
     * Post-cancel budget: drain polling stops after 3 s, polls every 250 ms, and passes 750 ms to
     * the gate as its minimum quiet time.
     */
    private const val POST_CANCEL_DRAIN_TIMEOUT_MS = 3_000L
    private const val POST_CANCEL_POLL_INTERVAL_MS = 250L
    private const val POST_CANCEL_MIN_QUIET_MS = 750L
    private const val POST_CANCEL_HEALTH_WAIT_MS = 2_000L
    private const val POST_CANCEL_MANIFEST_TIMEOUT_SEC = 8L
    /**
     * This is also the semaphore permit count, so at most four uploads are in flight at once.
     */
    private const val MAX_CONCURRENT = 4

    private const val PROGRESS_MIN_INTERVAL_MS = 200L

    /**
     * 32 MiB benchmark payload, sent with parallelism 4 within a 5 s budget.
     */
    private const val PRE_BENCHMARK_SIZE_BYTES = 32 * 1024 * 1024L
    private const val PRE_BENCHMARK_TIMEOUT_MS = 5_000L
    private const val PRE_BENCHMARK_PARALLELISM = 4

    /**
     * endReason strings carried in Result and in both reports.
     */
    const val END_SUCCESS = "success"
    const val END_CANCEL = "cancel"
    const val END_DISCONNECT = "disconnect"
    const val END_ERROR = "error"

    /**
     * errorCode values reported in the batch summary. Each exit in run() sets one of these.
     */
    const val ERR_NONE = 0
    const val ERR_HTTPS_NOT_CONFIGURED = 1
    const val ERR_PC_UNREACHABLE = 2 // 健康检查不可达
    const val ERR_PC_AUTH = 3 // batchStart 403
    const val ERR_MANIFEST = 4 // 拉去重清单失败
    const val ERR_BATCH_START = 5 // batchStart 失败（PC 磁盘不足）
    const val ERR_PARTIAL_UPLOAD = 6 // 上传有文件失败
    const val ERR_USER_CANCEL = 7 // 用户主动停止
    const val ERR_CONNECTION_LOST = 8 // 上传中被健康监控中断
  }
}
