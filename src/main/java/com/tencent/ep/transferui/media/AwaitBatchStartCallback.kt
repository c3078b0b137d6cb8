/*
 * Bridges an asynchronous batch-start result to a thread blocked on the latch.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitBatchStartCallback(
    private val resultRef: Ref.ObjectRef<HttpsUploadManager.BatchStartResult?>,
    private val latch: CountDownLatch,
) : (HttpsUploadManager.BatchStartResult) -> Unit {
    override fun invoke(batchResult: HttpsUploadManager.BatchStartResult) {
        // Written before countDown so the woken waiter finds the result already set.
        resultRef.element = batchResult
        latch.countDown()
    }
}
