/*
 * Holds everything one file upload needs. When invoked with a retry count, it checks cancellation
 * and asks the manager for the bytes the server already has, handing the answer to
 * ResumeProbeCallback. That callback re-invokes this same instance for each retry, so every field
 * stays fixed across attempts.
 */
package com.tencent.ep.transfer.https

import android.net.Uri

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单次上传尝试：先查询服务端已上传字节（断点续传探测），再从该偏移继续上传。
 */
internal class UploadAttempt(
    val manager: HttpsUploadManager,
    val cancelFlag: AtomicBoolean,
    val finish: UploadContentCallback,
    val resolvedSize: Long,
    val ep: HttpsUploadManager.Endpoint,
    val fileId: String,
    val progress: ((String, Long, Long) -> Unit)?,
    val file: File,
    val useFile: Boolean,
    val contentUri: Uri,
    val fileName: String,
    val fileHash: String,
    val transferId: String,
    val subPath: String,
    val livePhotoId: String,
    val isPairedVideo: Boolean,
    val mtime: Long
) : (Int) -> Unit {
    override fun invoke(retrySoFar: Int) {
        if (cancelFlag.get()) {
            finish(false, -3, "cancelled", resolvedSize, retrySoFar)
            return
        }
        manager.queryUploadedBytes(ep, fileId, ResumeProbeCallback(this, retrySoFar))
    }
}
