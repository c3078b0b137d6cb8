/*
 * Computes onboarding media totals by walking every image row and then every video row in
 * MediaStore on the IO dispatcher, summing sizes into local counters. A stored result is reused
 * only while its generation equals the current mediaGeneration; otherwise a fresh scan runs
 * against a generation snapshot taken before any query. A photo failure zeroes the photo-derived
 * totals, while a video failure only logs, so video sums gathered before the exception are kept.
 * The new stats are written to cachedOnboardingStats only if mediaGeneration is unchanged at the
 * end, and they are returned either way.
 */
package com.tencent.ep.transferui.media

import android.os.Build
import android.provider.MediaStore
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.Scanner.OnboardingMediaStats
import com.tencent.ep.transferui.media.Scanner.TAG
import com.tencent.ep.transferui.media.Scanner.cachedOnboardingStats
import com.tencent.ep.transferui.media.Scanner.contentResolver
import com.tencent.ep.transferui.media.Scanner.mediaGeneration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * onboarding 媒体总量统计 —— 遍历 photo + video 两个 MediaStore URI，在内存里累加。
 * 只统计本机 MediaStore 数据。
 *
 * 结果按 [mediaGeneration] 缓存，generation 未变化时直接返回缓存。
 *
 * 失败兜底：photo 扫描异常时照片相关统计归零；video 扫描异常仅记日志。
 *
 * 截屏判定：photo 端按相对路径（Q 以下为文件路径）是否含 截屏/Screenshot/屏幕截图 启发式判断。
 */
internal suspend fun loadOnboardingStats(): OnboardingMediaStats = withContext(Dispatchers.IO) {
    // 缓存命中判定：缓存的 generation 与当前 mediaGeneration 一致则直接返回。
    val cached0 = cachedOnboardingStats
    if (cached0 != null && cached0.generation == mediaGeneration) {
        TransferLog.d(TAG, "scanOnboardingStats: 缓存命中 generation=${cached0.generation}")
        return@withContext cached0
    }
    // **generation snapshot**：开始扫描前快照当前 generation，扫完归档时再比对写。
    // 中间有 generation 推进就不写缓存。
    val selfSnapshot = mediaGeneration
    // 365 days in milliseconds, 31,536,000,000, with no leap days, so the cutoff is a fixed 365
    // days before nowMs.
    val oneYearMs = 365L * 24 * 60 * 60 * 1000
    val nowMs = System.currentTimeMillis()
    val cutoffMs = nowMs - oneYearMs
    TransferLog.i(TAG, "scanOnboardingStats: 开始轻量聚合扫描 generation=$selfSnapshot")

    var oldPhotoBytes: Long = 0L
    var videoBytes: Long = 0L
    var videoCount: Int = 0
    var screenshotBytes: Long = 0L
    var screenshotCount: Int = 0

    val isAboveQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    // ---------------------------------------------------------------------
    // Photo scan
    // ---------------------------------------------------------------------
    try {
        val projection = mutableListOf(
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_TAKEN,
        )
        // The photo projection needs the path column for the screenshot check: RELATIVE_PATH on Q
        // and above, the file path column on older releases.
        if (isAboveQ) projection += MediaStore.Images.Media.RELATIVE_PATH
        else @Suppress("DEPRECATION") projection.add(MediaStore.Images.Media.DATA)
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection.toTypedArray(),
            null,
            null,
            null,
        )?.use { cursor ->
            val sizeIdx = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
            val dateAddIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
            val dateTakenIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
            val pathIdx = if (isAboveQ) cursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)
            else @Suppress("DEPRECATION") cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            TransferLog.d(TAG, "scanOnboardingStats: photo cursor count=${cursor.count}")
            while (cursor.moveToNext()) {
                // A missing size column or a size of zero or less drops the row from every total,
                // including the screenshot count.
                val size = if (sizeIdx >= 0) cursor.getLong(sizeIdx) else 0L
                if (size <= 0L) continue
                val dateAdd = if (dateAddIdx >= 0) cursor.getLong(dateAddIdx) else 0L
                val dateTaken = if (dateTakenIdx >= 0) cursor.getLong(dateTakenIdx) else 0L
                // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, hence the multiply:
                // with no DATE_TAKEN and DATE_ADDED 1,600,000,000, t becomes 1,600,000,000,000.
                // Because the range below starts at 1, a row with neither date (t = 0) is never
                // counted as old.
                val t = if (dateTaken > 0L) dateTaken else dateAdd * 1000L
                // 严格早于 cutoff 才算老照片
                if (t in 1 until cutoffMs) {
                    oldPhotoBytes += size
                }
                // 截屏启发式
                val path = pathIdx.takeIf { it >= 0 }?.let { cursor.getString(it) } ?: ""
                // Only the English keyword ignores case. Age is not checked here, so an old
                // screenshot adds its size to both oldPhotoBytes and screenshotBytes.
                if (path.contains("Screenshot", ignoreCase = true) ||
                    path.contains("截屏") ||
                    path.contains("屏幕截图")
                ) {
                    screenshotBytes += size
                    screenshotCount++
                }
            }
        }
    } catch (e: Exception) {
        TransferLog.e(TAG, "scanOnboardingStats photo 扫描异常: ${e.message}", e)
        // 兜底归零，避免半成品污染
        oldPhotoBytes = 0L
        screenshotBytes = 0L
        screenshotCount = 0
    }

    // ---------------------------------------------------------------------
    // Video scan
    // ---------------------------------------------------------------------
    try {
        val projection = arrayOf(
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_TAKEN,
        )
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            null,
        )?.use { cursor ->
            val sizeIdx = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
            val dateAddIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)
            val dateTakenIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)
            TransferLog.d(TAG, "scanOnboardingStats: video cursor count=${cursor.count}")
            while (cursor.moveToNext()) {
                val size = if (sizeIdx >= 0) cursor.getLong(sizeIdx) else 0L
                if (size <= 0L) continue
                // Every video with a positive size is counted here, whatever its age.
                videoBytes += size
                videoCount++
                val dateAdd = if (dateAddIdx >= 0) cursor.getLong(dateAddIdx) else 0L
                val dateTaken = if (dateTakenIdx >= 0) cursor.getLong(dateTakenIdx) else 0L
                val t = if (dateTaken > 0L) dateTaken else dateAdd * 1000L
                // 久远视频也计入 oldPhotoBytes，不分类型累加
                if (t in 1 until cutoffMs) {
                    // Old videos are added to the same oldPhotoBytes total as old photos.
                    oldPhotoBytes += size
                }
            }
        }
    } catch (e: Exception) {
        TransferLog.e(TAG, "scanOnboardingStats video 扫描异常: ${e.message}", e)
        // 视频扫出问题不归零 photo 端的扫描结果，仅记日志
    }

    // Integer division truncates, so 1.9 MB is logged as 1MB; the totals themselves stay in bytes.
    TransferLog.i(
        TAG,
        "scanOnboardingStats 完成: oldPhotos=" +
            "${oldPhotoBytes / (1024 * 1024)}MB, video=" +
            "${videoBytes / (1024 * 1024)}MB(${videoCount}个), screenshot=" +
            "${screenshotBytes / (1024 * 1024)}MB(${screenshotCount}个)",
    )

    val stats = OnboardingMediaStats(
        oldPhotosBytes = oldPhotoBytes,
        videoBytes = videoBytes,
        videoCount = videoCount,
        screenshotBytes = screenshotBytes,
        screenshotCount = screenshotCount,
        generation = selfSnapshot,
    )
    // **归档前比对 generation**：扫描期间 generation 已推进 → 本轮 stats 可能基于已变化的数据，
    // 不写缓存。
    if (mediaGeneration == selfSnapshot) {
        cachedOnboardingStats = stats
    }
    // Callers get the freshly computed stats even when the generation moved and nothing was
    // cached.
    stats
}
