/*
 * Keeps one process-wide media scanner. It holds the ContentResolver set by init, registers a
 * single ContentObserver on the external image and video collections, and relays changes to
 * callbacks registered by tag. Each change increments mediaGeneration and clears latestSnapshot
 * and cachedOnboardingStats, so snapshots from an older generation are no longer reusable. Unless
 * the observer is paused, the change then passes through a 3-second trailing debounce on the main
 * looper before every callback runs. init must be called before anything touches contentResolver,
 * since it is lateinit.
 */
package com.tencent.ep.transferui.media

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

import com.tencent.ep.transfer.log.TransferLog

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 媒体模块内部工具类：媒体库扫描、快照与实时监听
 */
object Scanner {

    internal var TAG: String = "Scanner"

    private lateinit var context: Context
    internal lateinit var contentResolver: ContentResolver
    private var mediaObserver: ContentObserver? = null
    /**
     * Keys are the tags passed to startMediaObserver, and registering the same tag again replaces
     * its callback. The observer stays registered while this map has any entry.
     */
    internal val autoBackupCallbacks = ConcurrentHashMap<String, () -> Unit>()

    /**
     * Debounce runnables are posted to the main looper, the same looper the observer's onChange
     * runs on, so the debounce bookkeeping is updated from that one thread.
     */
    private val debounceHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the single outstanding debounce runnable, or null when nothing is pending. It is kept
     * so that a newer event or stopAllMediaObservers can cancel it.
     */
    internal var pendingTrigger: Runnable? = null

    // ✅ 防抖相关状态
    internal var pendingScheduledAt: Long = 0L // 最近一次调度补全触发的时间戳，用于日志计算间隔
    /**
     * For example, events at 0 ms, 1000 ms and 2500 ms each reschedule the trigger, so the
     * callbacks run once, at 5500 ms.
     */
    private const val DEBOUNCE_INTERVAL = 3000L // 连续触发时，停顿该毫秒数后再执行补全同步

    internal val scanLock = Any()

    // 正在进行的共享扫描及其进度订阅方
    internal var inFlightDeferred: CompletableDeferred<MediaScanSnapshot>? = null
    internal val inFlightProgressListeners = CopyOnWriteArrayList<(Int) -> Unit>()

    // 扫描进度回调节流参数
    private const val PROGRESS_EVERY_N = 100
    private const val PROGRESS_MIN_INTERVAL_MS = 200L

    // 静默期标记：由 pauseObserver()/resumeObserver() 切换
    @Volatile
    internal var observerPaused = false

    // 记录最近一次暂停/恢复的时间与来源
    @Volatile
    internal var lastPauseAt: Long = 0L

    @Volatile
    internal var lastPauseCaller: String = ""

    @Volatile
    private var lastResumeAt: Long = 0L

    @Volatile
    private var lastResumeCaller: String = ""

    /**
     * isSnapshotReusable rejects any snapshot whose stored generation differs from this value.
     */
    @Volatile
    internal var mediaGeneration: Long = 0L

    @Volatile
    internal var latestSnapshot: MediaScanSnapshot? = null

    /**
     * With a matching generation, a snapshot scanned 30,000 ms ago is still reusable, but one
     * scanned 30,001 ms ago is not.
     */
    private const val SNAPSHOT_TTL_MS = 30_000L

    @Volatile
    internal var cachedOnboardingStats: OnboardingMediaStats? = null

    @JvmStatic
    fun isObserverPaused(): Boolean = observerPaused

    /** 输出监听暂停/恢复状态，时间为距今秒数 */
    @JvmStatic
    fun dumpObserverState(): String {
        // Elapsed times use integer division, so 2,999 ms shows as 2. A timestamp of zero is
        // reported as "never".
        val now = System.currentTimeMillis()
        val pauseAgo = if (lastPauseAt > 0L) "${(now - lastPauseAt) / 1000}" else "never"
        val resumeAgo = if (lastResumeAt > 0L) "${(now - lastResumeAt) / 1000}" else "never"
        return "observerPaused=$observerPaused, lastPauseAt=$pauseAgo$lastPauseCaller], " +
            "lastResumeAt=$resumeAgo$lastResumeCaller]"
    }

    /** 初始化扫描器。*/
    fun init(context: Context) {
        // Calling init again simply overwrites both fields.
        this.context = context
        this.contentResolver = context.contentResolver
    }

    /**
     * 按 tag 注册自动备份回调并启动媒体库实时监听
     */
    fun startMediaObserver(tag: String, onAutoBackupRequested: () -> Unit) {
        // The callback is stored before the observer is ensured, so the first change seen after
        // registration already reaches it.
        autoBackupCallbacks[tag] = onAutoBackupRequested
        ensureObserverRegistered()
        TransferLog.i(TAG, "$tag${autoBackupCallbacks.keys.toString()}")
    }

    /** 确保 ContentObserver 有且只有一份，避免重复注册 */
    private fun ensureObserverRegistered() {
        // A non-null observer means both URIs are already registered, so later tags reuse that one
        // registration.
        if (mediaObserver != null) {
            return
        }
        mediaObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // The generation is bumped even while paused, so snapshots taken before a change
                // made during a restore or backup are not reused. Only the callbacks are
                // suppressed.
                bumpMediaGeneration("observer")
                if (observerPaused) {
                    TransferLog.i(TAG, "observer paused, skip: $uri (pausedAt=$lastPauseAt caller=[$lastPauseCaller])")
                    return
                }
                scheduleTrailingTrigger(uri)
            }
        }

        // Passing true for notifyForDescendants also reports changes to item URIs beneath each
        // collection URI.
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver!!
        )
        contentResolver.registerContentObserver(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver!!
        )

        TransferLog.i(TAG, "📡 媒体库实时监听已启动")
    }

    /** 停止某个生命周期的监听，当无监听方时统一解绑 observer */
    fun stopMediaObserver(tag: String) {
        // An unknown tag, or a tag that was already stopped, returns without touching the
        // observer.
        if (autoBackupCallbacks.remove(tag) == null) {
            return
        }
        if (autoBackupCallbacks.isEmpty()) {
            TransferLog.i(TAG, "$tag, 已无监听方，解绑 observer")
            // This also clears the callback map and resets the paused flag.
            stopAllMediaObservers()
        } else {
            TransferLog.i(TAG, "${tag}${autoBackupCallbacks.keys.toString()}")
        }
    }

    /**
     * 停止媒体库监听，清理监听器和防抖任务
     */
    fun stopAllMediaObservers() {
        // The observer is unregistered and then set to null, so the next ensureObserverRegistered
        // call registers a fresh one.
        mediaObserver?.apply {
            contentResolver.unregisterContentObserver(this)
            mediaObserver = null
        }
        pendingTrigger?.let { debounceHandler.removeCallbacks(it) }
        pendingTrigger = null
        pendingScheduledAt = 0L
        autoBackupCallbacks.clear()
        // The pause is reset here so that a later start is not silenced by a pause left over from
        // before.
        observerPaused = false
        TransferLog.i(TAG, "📡 媒体库监听已停止")
    }

    /**
     * 尾随防抖：每次新事件到达都移除旧任务，并重新记录时间戳。
     */
    internal fun scheduleTrailingTrigger(uri: Uri?) {
        val now = System.currentTimeMillis()
        // Cancelling the earlier runnable before posting a new one makes the debounce trailing:
        // only the last event in a burst fires.
        pendingTrigger?.let { debounceHandler.removeCallbacks(it) }
        val silenceDuration = if (pendingScheduledAt > 0L) "${now - pendingScheduledAt}" else ""
        TransferLog.i(TAG, "${silenceDuration}): $uri")
        pendingScheduledAt = now

        val targetRunnable = Runnable {
            // The runnable clears its own bookkeeping first, so an event arriving while the
            // callbacks run schedules a new trigger.
            pendingTrigger = null
            pendingScheduledAt = 0L
            // The pause is checked again at run time because pauseObserver may have been called
            // during the 3-second wait. In that case the trigger is dropped, not deferred.
            if (observerPaused) {
                return@Runnable
            }
            // Callbacks are read from a ConcurrentHashMap, so the order in which they run is not
            // defined.
            autoBackupCallbacks.values.forEach { it.invoke() }
        }
        pendingTrigger = targetRunnable
        debounceHandler.postDelayed(targetRunnable, DEBOUNCE_INTERVAL)
    }

    /**
     * 暂停媒体库监听（静默期）
     */
    fun pauseObserver() {
        val caller = callerInfo()
        // The previous value is captured before the flag is set, so a repeated pause leaves the
        // flag as it was but still overwrites the timestamp and caller.
        val wasPaused = observerPaused
        observerPaused = true
        lastPauseAt = System.currentTimeMillis()
        lastPauseCaller = caller
        TransferLog.i(TAG, "📡 媒体库监听已暂停（还原/备份期间）prevPaused=$wasPaused caller=[$caller]")
        if (wasPaused) {
            TransferLog.w(TAG, "⚠️ pauseObserver 被重复调用！可能是双链路并发触发的征兆。$caller")
        }
    }

    /**
     * 恢复媒体库监听（静默期结束）
     */
    fun resumeObserver() {
        val caller = callerInfo()
        val wasPaused = observerPaused
        observerPaused = false
        lastResumeAt = System.currentTimeMillis()
        lastResumeCaller = caller
        TransferLog.i(TAG, "📡 媒体库监听已恢复 prevPaused=$wasPaused caller=[$caller]")
        if (!wasPaused) {
            TransferLog.w(TAG, "⚠️ resumeObserver 在未暂停状态下被调用，可能是状态机错乱。$caller")
        }
    }

    /**
     * 获取调用栈信息，便于快速定位"谁触发了暂停/恢复"。
     * 最多取 3 帧，每帧记录类名、方法名与行号。
     */
    private fun callerInfo(): String {
        return try {
            // drop(2) skips this method's frame and the pause or resume frame, then keeps up to 3
            // caller frames.
            val stack = Throwable().stackTrace
            // 跳过本方法与 pause/resume 本身
            val frames = stack.drop(2).take(3).joinToString(" <- ") {
                "${it.className.substringAfterLast('.')}.${it.methodName}:${it.lineNumber}"
            }
            // An empty stack gives "<unknown>", and any exception is turned into a string, so
            // pause and resume never fail because of this diagnostic.
            if (frames.isEmpty()) "<unknown>" else frames
        } catch (e: Throwable) {
            "<error:${e.message}>"
        }
    }

    /**
     * 扫描所有媒体文件，返回 (照片, 视频)
     */
    suspend fun scanAllMediaFiles(): Pair<List<MediaItem>, List<MediaItem>> {
        // Returns the photo and video lists of whatever snapshot obtainSnapshot yields, without
        // filtering them.
        val snapshot = obtainSnapshot()
        return snapshot.photos to snapshot.videos
    }

    suspend fun scanOnboardingStats(): OnboardingMediaStats {
        // Runs loadOnboardingStats on Dispatchers.IO so the caller's thread is not blocked.
        return withContext(Dispatchers.IO) {
            loadOnboardingStats()
        }
    }

    /** 当前媒体库扫描代：用于快照脏版识别与复用判断 */
    fun currentGeneration(): Long = mediaGeneration

    /**
     * 快照是否可复用：generation 一致且未超过 TTL
     */
    fun isSnapshotReusable(snap: MediaScanSnapshot?): Boolean {
        // Checks run in order: null, then generation mismatch, then age, and the first one that
        // fails returns false.
        if (snap == null) {
            return false
        }
        if (snap.generation != mediaGeneration) {
            return false
        }
        val age = System.currentTimeMillis() - snap.scannedAtMs
        return age <= SNAPSHOT_TTL_MS
    }

    /**
     * 显式失效快照（统一入口）
     *
     * 不直接触发扫描，后续通过 obtainSnapshot 重新全量扫描。
     */
    fun invalidateSnapshot(reason: String = "") {

        // An empty reason is logged as "explicit". Invalidation only bumps the generation, so the
        // next obtainSnapshot call has to scan again.
        val finalReason = if (reason.isEmpty()) "explicit" else reason
        bumpMediaGeneration(finalReason)
    }

    /** 统一更新 mediaGeneration 并清空现有快照 */
    internal fun bumpMediaGeneration(reason: String) {
        // The generation is incremented and both cached results are cleared together, so no reader
        // can pair a new generation with stale stats.
        mediaGeneration++
        latestSnapshot = null
        cachedOnboardingStats = null
        TransferLog.d(TAG, "mediaGeneration=$mediaGeneration reason=$reason")
    }

    /**
     * 在 IO 线程获取最新媒体快照
     * @param onProgress 可选的扫描进度回调
     * @return MediaScanSnapshot 扫描结果快照
     */
    suspend fun obtainSnapshot(
        onProgress: ((Int) -> Unit)? = null
    ): MediaScanSnapshot {
        // Moves loadSnapshot onto Dispatchers.IO and forwards the optional progress callback
        // unchanged.
        return withContext(Dispatchers.IO) {
            loadSnapshot(onProgress)
        }
    }

    /**
     * 扫描指定目录下所有媒体文件（含子目录可选）
     */
    internal suspend fun scanAllMedia(
        folder: String, recursive: Boolean = true, onDone: (() -> Unit)? = null
    ): List<MediaItem> {
        // Moves loadAllMedia onto Dispatchers.IO, and recursive defaults to true.
        return withContext(Dispatchers.IO) {
            loadAllMedia(folder, recursive, onDone)
        }
    }

    /**
     * 从绝对路径推导相对目录（相对外部存储根目录，以 / 结尾）
     */
    internal fun deriveRelativePathFromAbsolute(absolutePath: String): String {
        // A blank path, a path with no parent, or an unavailable storage root each yield an empty
        // string.
        if (absolutePath.isBlank()) {
            return ""
        }
        val file = File(absolutePath)
        val parent = file.parent ?: return ""
        val storageRoot = try {
            Environment.getExternalStorageDirectory()?.absolutePath
        } catch (e: Exception) {
            TransferLog.w(TAG, "getExternalStorageDirectory failed: ${e.message}")
            null
        } ?: return ""
        val normalizedRoot = storageRoot.trimEnd(*charArrayOf())
        val normalizedParent = parent.trimEnd(*charArrayOf())
        // The prefix is compared case-insensitively. A path outside the storage root is logged and
        // yields an empty string.
        if (!normalizedParent.startsWith(normalizedRoot, ignoreCase = true)) {
            TransferLog.w(TAG, "无法从绝对路径推导相对目录（前缀不匹配）: path=$absolutePath root=$normalizedRoot")
            return ""
        }
        val relative = normalizedParent.substring(normalizedRoot.length).trim(*charArrayOf())
        // A parent equal to the storage root yields an empty string. Any other result is
        // guaranteed to end with "/".
        if (relative.isEmpty()) {
            return ""
        }
        return if (relative.endsWith("/")) relative else "$relative/"
    }

    /**
     * 生成唯一文件名，避免同目录下出现重名：aaa.txt -> aaa_id.txt；无后缀则追加 _id
     */
    internal fun appendUniqueSuffix(displayName: String, id: Long): String {
        // The extension starts at the first dot and must be 1 to 5 letters or digits. For example,
        // "photo.jpg" with id 42 becomes "photo_42.jpg", while "archive.tar.gz" and ".hidden" fail
        // the test and become "archive.tar.gz_42" and ".hidden_42".
        val hasSafeExt = displayName.indexOf('.').let { index ->
            index > 0 && index < displayName.length - 1 && (displayName.length - index - 1) in 1..5 && displayName.substring(
                index + 1
            ).all { ch -> ch.isLetterOrDigit() }
        }
        return if (hasSafeExt) {
            val dotIndex = displayName.indexOf('.')
            val base = displayName.substring(0, dotIndex)
            val ext = displayName.substring(dotIndex)
            "${base}_$id$ext"
        } else {
            "${displayName}_$id"
        }
    }

    /**
     * 检查媒体文件是否可读
     */
    private fun isMediaFileValid(item: MediaItem): Boolean {
        // A file counts as readable only if at least one byte can be read. A null stream, an empty
        // stream or any exception gives false.
        return try {
            contentResolver.openInputStream(item.uri)?.use { stream ->
                stream.read() != -1
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * generation records the scan generation the stats belong to, and bumpMediaGeneration discards
     * the cached copy.
     */
    data class OnboardingMediaStats(
        val oldPhotosBytes: Long,
        val videoBytes: Long,
        val videoCount: Int,
        val screenshotBytes: Long,
        val screenshotCount: Int,
        val generation: Long
    )
}
