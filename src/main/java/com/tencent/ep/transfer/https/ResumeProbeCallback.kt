/*
 * Handles the server's answer to a resume probe for one UploadAttempt. It picks a start offset,
 * reports resumed progress, and calls putContentFromOffset with an inner result callback. A
 * negative offset or a set cancel flag ends with -3 "cancelled". A retryable failure without
 * cancellation re-invokes the attempt, which probes again, so a file is sent at most three times.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.log.TransferLog

/**
 * 断点续传探测结果：从服务端已有的字节偏移继续上传；可重试的失败最多重试 2 次。
 */
internal class ResumeProbeCallback(
    private val attempt: UploadAttempt,
    private val retrySoFar: Int
) : (Long) -> Unit {
    override fun invoke(probedOffset: Long) {
        // A negative probe result is reported as cancelled, the same as an explicit cancel.
        if (probedOffset < 0 || attempt.cancelFlag.get()) {
            attempt.finish(false, -3, "cancelled", attempt.resolvedSize, retrySoFar)
            return
        }
        var startOffset = probedOffset.coerceAtLeast(0L)
        // offset 超过文件大小 → 重置为 0 整文件重传（大小未知时跳过校验）
        if (attempt.resolvedSize > 0 && startOffset > attempt.resolvedSize) {
            TransferLog.w("HttpsUploadManager", "resume offset($startOffset) > fileSize(${attempt.resolvedSize}), restart from 0: ${attempt.fileId}")
            startOffset = 0
        }
        if (startOffset > 0) {
            // Progress jumps to the resumed offset before any new bytes are sent.
            attempt.progress?.invoke(attempt.fileId, startOffset.coerceAtMost(attempt.resolvedSize), attempt.resolvedSize)
            TransferLog.i("HttpsUploadManager", "resume probe: fileId=${attempt.fileId} offset=$startOffset / ${attempt.resolvedSize} retry=$retrySoFar")
        }
        attempt.manager.putContentFromOffset(
            attempt.ep, attempt.file, attempt.useFile, attempt.contentUri, attempt.fileId, attempt.fileName,
            attempt.resolvedSize, startOffset, attempt.fileHash, attempt.transferId, attempt.subPath,
            attempt.livePhotoId, attempt.isPairedVideo, attempt.mtime, attempt.cancelFlag, attempt.progress,
            object : (Boolean, Int, String?) -> Unit {
                override fun invoke(ok: Boolean, code: Int, message: String?) {
                    // Retries go 0 → 1 → 2; once retrySoFar is 2, the failure is passed to finish
                    // with retry count 2.
                    if (!ok && !attempt.cancelFlag.get() && attempt.manager.isRetryableUploadFailure(code) && retrySoFar < 2) {
                        val nextRetry = retrySoFar + 1
                        TransferLog.w("HttpsUploadManager", "upload retryable fail, retry=$nextRetry/2 fileId=${attempt.fileId} code=$code err=$message")
                        // 重新探测 offset 后再次上传
                        attempt.invoke(nextRetry)
                    } else {
                        // A null message is passed on as an empty string.
                        attempt.finish(ok, code, message ?: "", attempt.resolvedSize, retrySoFar)
                    }
                }
            }
        )
    }
}
