/*
 * Lets a caller block on the latch until an async download reports back, then read the outcome
 * from res or errMsg.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * 下载结果回调：写入结果或错误信息后 countDown 于 [latch]。
 */
internal class DownloadRestoreCallback(
    private val res: Ref.ObjectRef<HttpsUploadManager.RestoreDownloadResult?>,
    private val errMsg: Ref.ObjectRef<String?>,
    private val latch: CountDownLatch
) : (TransferResult<HttpsUploadManager.RestoreDownloadResult>) -> Unit {

    override fun invoke(result: TransferResult<HttpsUploadManager.RestoreDownloadResult>) {
        if (result.isSuccess) {
            res.element = result.getOrNull()
        } else {
            result.exceptionOrNull()?.message.also {
                // The fallback text keeps errMsg non-null after every failure, including one whose
                // exception carries no message.
                errMsg.element = it ?: "download error"
            }
        }
        latch.countDown()
    }
}
