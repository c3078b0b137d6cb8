/*
 * Counts how many locally scanned photos and videos are not yet listed in a PC's backup manifest,
 * and can also report the manifest's size alone. Both public methods go through awaitManifest,
 * which checks the deviceId and the HTTP readiness of HttpsUploadManager, then blocks the caller
 * on a latch until the asynchronous manifest callback fires or 15 seconds pass.
 * computePendingCount builds a key for each scanned item from its rebuilt snapshot path and byte
 * size, and counts each key that is absent from the manifest set.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.DefaultMediaProvider
import com.tencent.ep.transferui.media.MediaItem
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 计算 pending 数量。
 *
 * pending = 扫描到的 (photos + videos) - 与当前 expectedPcDeviceId 匹配的 manifest 键交集，
 * 按 `relPath|size` 匹配。
 *
 * <p>本方法会做文件扫描并阻塞等待 manifest，请勿在主线程调用。</p>
 */
internal object BackupPendingCounter {

    private const val TAG = "BackupPendingCounter"

    /** manifest 获取超时（秒）。 */
    private const val MANIFEST_TIMEOUT_SEC = 15L

    /**
     * Returns null in every case where awaitManifest does (blank id, device not ready, failed
     * fetch or timeout), otherwise the raw list size, which includes any duplicate entries.
     */
    fun fetchManifestCount(context: Context, expectedPcDeviceId: String): Int? {
        val manifest = awaitManifest(context, expectedPcDeviceId)
        return manifest?.size?.also {
            TransferLog.d(TAG, "fetchManifestCount(${expectedPcDeviceId.take(8)})=$it")
        }
    }

    /**
     * 同步计算当前 pending 数。
     *
     * @param context 任意 Context
     * @param expectedPcDeviceId PC deviceId
     * @return pending 数量（>=0）。manifest 拿不到时返回"扫描总数"。
     */
    fun computePendingCount(context: Context, expectedPcDeviceId: String): Int {
        val appCtx = context.applicationContext
        val (photos, videos) = DefaultMediaProvider(appCtx).scanAllMediaFiles()

        // 拉 manifest
        val manifest = awaitManifest(context, expectedPcDeviceId)
        // A null manifest becomes an empty set, so every scanned file counts as pending and the
        // result equals the scan total; the hash set also drops duplicate manifest entries.
        val manifestKeys: Set<String> = manifest?.toHashSet().orEmpty()

        // 按「relPath + size」双键匹配
        var pending = 0
        // Example: a photo with relativePath "DCIM/Camera/", name "a.jpg" and size 1024 gives the
        // key "Photos/DCIM/Camera/a.jpg|1024"; a size mismatch with the manifest counts the file
        // as pending.
        photos.forEach { m ->
            if (dedupeKey(mediaRelPath(m, "photo"), m.size) !in manifestKeys) pending++
        }
        videos.forEach { m ->
            if (dedupeKey(mediaRelPath(m, "video"), m.size) !in manifestKeys) pending++
        }

        TransferLog.d(
            TAG,
            "computePendingCount(${expectedPcDeviceId.take(8)}) pending=$pending " +
                "scanned=${photos.size + videos.size} manifest=${manifest?.size ?: -1}"
        )
        return pending
    }

    private fun awaitManifest(context: Context, expectedPcDeviceId: String): List<String>? {
        if (expectedPcDeviceId.isBlank()) {
            TransferLog.d(TAG, "awaitManifest: blank deviceId")
            return null
        }
        val appCtx = context.applicationContext
        val http: HttpsUploadManager = HttpsUploadManager.getInstance(appCtx)
        if (!http.isHttpBackupReady(expectedPcDeviceId)) {
            TransferLog.d(TAG, "awaitManifest: device ${expectedPcDeviceId.take(8)} not http-ready")
            return null
        }
        // The callback writes result and counts down, which releases the await below.
        val latch = CountDownLatch(1)
        var result: TransferResult<List<String>> =
            TransferResult.failure(Exception("timeout"))
        http.fetchBackupManifest(expectedPcDeviceId) { r ->
            result = r
            latch.countDown()
        }
        // The return value is ignored, so on timeout execution simply continues with result still
        // holding the preset "timeout" failure, and null is returned.
        latch.await(MANIFEST_TIMEOUT_SEC, TimeUnit.SECONDS)
        // A success that carries no value also yields null.
        return if (result.isSuccess) result.getOrNull() else {
            TransferLog.w(TAG, "awaitManifest failed: ${result.exceptionOrNull()?.message}")
            null
        }
    }

    // ------------------------------------------------------------------
    // 快照/匹配口径
    // ------------------------------------------------------------------

    private fun dedupeKey(relPath: String, fileSize: Long): String = "$relPath|$fileSize"

    private fun mediaRelPath(m: MediaItem, mediaType: String): String {
        val sub = snapshotSubPath(m, mediaType)
        return "$sub/${m.name}"
    }

    private fun snapshotSubPath(m: MediaItem, mediaType: String): String {
        // Any mediaType other than "video" maps to the Photos root.
        val base = if (mediaType == "video") "Videos" else "Photos"
        // Whitespace is trimmed first, then slashes at both ends, so " /DCIM/ " becomes "DCIM"; an
        // empty directory leaves only the root, as in "Photos/a.jpg".
        val dir = m.relativePath.trim().trim('/')
        return if (dir.isEmpty()) base else "$base/$dir"
    }
}
