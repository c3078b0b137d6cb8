/*
 * Returns a media scan snapshot, either a reusable cached one or the result of a single scan
 * shared by concurrent callers. Under Scanner.scanLock the first caller becomes owner and installs
 * a CompletableDeferred, while later callers register progress listeners and await it. The owner
 * scans, reports throttled progress and completes the deferred with the snapshot or the failure.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.log.TransferLog

import kotlinx.coroutines.CompletableDeferred

internal suspend fun loadSnapshot(onProgress: ((Int) -> Unit)?): MediaScanSnapshot {
    Scanner.latestSnapshot?.let { cached ->
        if (Scanner.isSnapshotReusable(cached)) {
            TransferLog.d(Scanner.TAG, "obtainSnapshot: 复用短快照 photos=" + cached.photos.size + " videos=" + cached.videos.size + " age=" + (System.currentTimeMillis() - cached.scannedAtMs) + "ms")
            onProgress?.invoke(cached.validatedCount)
            return cached
        }
    }

    // 已有扫描在进行时加入等待，否则由当前调用发起扫描
    val (deferred, isOwner) = synchronized(Scanner.scanLock) {
        val existing = Scanner.inFlightDeferred
        // A scan is running, so this caller joins it and its listener receives the owner's
        // progress updates.
        if (existing != null) {
            if (onProgress != null) {
                Scanner.inFlightProgressListeners.add(onProgress)
            }
            existing to false
        } else {
            val created = CompletableDeferred<MediaScanSnapshot>()
            Scanner.inFlightDeferred = created
            Scanner.inFlightProgressListeners.clear()
            if (onProgress != null) {
                Scanner.inFlightProgressListeners.add(onProgress)
            }
            created to true
        }
    }

    if (!isOwner) {
        TransferLog.d(Scanner.TAG, "obtainSnapshot: 等待 inFlight 扫描")
        val shared = deferred.await()
        // Waiters get one final progress call with the shared count, not the incremental ones.
        onProgress?.invoke(shared.validatedCount)
        return shared
    }

    // An earlier owner may have cached a fresh snapshot after the first check, so the cache is
    // checked again before scanning.
    val cachedInsideLock = Scanner.latestSnapshot
    if (cachedInsideLock != null && Scanner.isSnapshotReusable(cachedInsideLock)) {
        TransferLog.d(Scanner.TAG, "obtainSnapshot: 锁后复用短快照")
        onProgress?.invoke(cachedInsideLock.validatedCount)
        deferred.complete(cachedInsideLock)
        synchronized(Scanner.scanLock) {
            if (Scanner.inFlightDeferred === deferred) {
                Scanner.inFlightDeferred = null
                Scanner.inFlightProgressListeners.clear()
            }
        }
        return cachedInsideLock
    }

    return try {
        // The generation is captured before scanning, so an observer bump during the scan marks
        // this result as stale.
        val targetGeneration = Scanner.mediaGeneration
        var validatedCount = 0
        var lastEmitAt = 0L

        // 节流：每 100 条或间隔 200ms 通知一次，force 时立即通知
        fun emitProgress(force: Boolean) {
            val now = System.currentTimeMillis()
            // Progress is sent at every multiple of 100 or after 200 ms. With 150 items and 50 ms
            // since the last emit nothing is sent, while at 200 items it is sent regardless of
            // time.
            if (!force && validatedCount % 100 != 0 && now - lastEmitAt < 200L) {
                return
            }
            lastEmitAt = now
            val count = validatedCount
            for (listener in Scanner.inFlightProgressListeners) {
                // A throwing listener is logged and skipped, so it neither aborts the scan nor
                // blocks the other listeners.
                runCatching { listener(count) }
                        .onFailure {
                            TransferLog.w(
                                    Scanner.TAG,
                                    "scan progress listener failed: " + it.message,
                            )
                        }
            }
        }

        TransferLog.i(Scanner.TAG, "obtainSnapshot: 开始全量扫描 generation=$targetGeneration")
        val photos = Scanner.scanAllMedia("photo", true) {
            validatedCount++
            emitProgress(false)
        }
        val videos = Scanner.scanAllMedia("video", true) {
            validatedCount++
            emitProgress(false)
        }
        // The forced emit always delivers the final total, even when it was throttled.
        emitProgress(true)
        val snapshot = MediaScanSnapshot(
            photos,
            videos,
            targetGeneration,
            System.currentTimeMillis(),
        )
        // A stale snapshot is still returned to callers but is not cached, so the next call
        // rescans.
        if (Scanner.mediaGeneration == targetGeneration) {
            Scanner.latestSnapshot = snapshot
        } else {
            TransferLog.i(Scanner.TAG, "obtainSnapshot: 扫描期间 generation 已变，不缓存快照")
        }

        TransferLog.i(
                Scanner.TAG,
                "📊 有效媒体文件: ${photos.size} 张照片, ${videos.size} 个视频 (validated=$validatedCount, reusedCache=false)",
        )
        deferred.complete(snapshot)
        snapshot
    } catch (e: Exception) {
        TransferLog.e(Scanner.TAG, "obtainSnapshot 失败: ${e.message}", e)
        // Waiters awaiting the deferred receive this same exception.
        deferred.completeExceptionally(e)
        throw e
    } finally {
        synchronized(Scanner.scanLock) {
            // The identity check leaves the slot alone if it already holds a different deferred.
            if (Scanner.inFlightDeferred === deferred) {
                Scanner.inFlightDeferred = null
                Scanner.inFlightProgressListeners.clear()
            }
        }
    }
}
