/*
 * Delivers a health result to a thread blocked on the latch, storing it in the ref before counting
 * down so the waiter can read it.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitPostCancelHealthCallback(
    private val resultRef: Ref.ObjectRef<HttpsUploadManager.HealthResult?>,
    private val latch: CountDownLatch,
) : (HttpsUploadManager.HealthResult) -> Unit {
    override fun invoke(health: HttpsUploadManager.HealthResult) {
        resultRef.element = health
        latch.countDown()
    }
}
