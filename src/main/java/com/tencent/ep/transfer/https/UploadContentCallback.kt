package com.tencent.ep.transfer.https

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 上传结束回调：若登记的取消标志仍是本次上传的，则将其移除；
 * 失败且已取消时改报 -3 / "cancelled"，上报结果后通知调用方。
 */
internal class UploadContentCallback(
    private val manager: HttpsUploadManager,
    private val cancelFlag: AtomicBoolean,
    private val fileId: String,
    private val uploadStartMs: Long,
    private val pcDeviceId: String,
    private val completion: (Boolean, Int, String) -> Unit,
    private val fileSize: Long,
    private val localPath: String
) : (Boolean, Int, String, Long, Int) -> Unit {
    /** 未给出大小时，按 fileSize/localPath 解析上报大小。 */
    operator fun invoke(ok: Boolean, code: Int, message: String, retry: Int = 0) {
        // Four-argument form for callers without a size; retry defaults to 0.
        invoke(ok, code, message, manager.resolvedSizeOrZero(fileSize, localPath), retry)
    }

    override fun invoke(ok: Boolean, code: Int, message: String, size: Long, retry: Int) {
        // The entry is removed only if it still holds this exact flag; a newer upload of the same
        // fileId that registered its own flag keeps its entry.
        manager.uploadCancelFlags[fileId]?.let { entry ->
            if (entry.second === cancelFlag) manager.uploadCancelFlags.remove(fileId)
        }
        // A success is never relabelled, even if cancel was set afterwards.
        val cancelled = !ok && cancelFlag.get()
        val finalCode = if (cancelled) -3 else code
        val finalMessage = if (cancelled) "cancelled" else message
        // Reporting runs before completion, so the result is recorded before the caller is
        // notified.
        manager.reportUploadResult(ok, finalCode, finalMessage, size, uploadStartMs, retry, pcDeviceId)
        completion(ok, finalCode, finalMessage)
    }
}
