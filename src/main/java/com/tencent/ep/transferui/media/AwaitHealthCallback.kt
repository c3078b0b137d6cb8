/*
 * Bridges an asynchronous health-check result to a thread blocked on the latch.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitHealthCallback(
    private val resultRef: Ref.ObjectRef<HttpsUploadManager.HealthResult?>,
    private val latch: CountDownLatch,
) : (HttpsUploadManager.HealthResult) -> Unit {
    override fun invoke(healthResult: HttpsUploadManager.HealthResult) {
        // Set before the latch opens, so the waiter never reads an unset result.
        resultRef.element = healthResult
        latch.countDown()
    }
}
