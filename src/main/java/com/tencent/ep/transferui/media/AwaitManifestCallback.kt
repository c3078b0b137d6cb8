/*
 * Delivers a manifest result, a TransferResult holding a list of key strings, to a thread blocked
 * on the latch.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.TransferResult
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitManifestCallback(
    private val resultRef: Ref.ObjectRef<TransferResult<List<String>>?>,
    private val latch: CountDownLatch,
) : (TransferResult<List<String>>) -> Unit {
    override fun invoke(manifestResult: TransferResult<List<String>>) {
        // Stored before countDown so the waiter sees it.
        resultRef.element = manifestResult
        latch.countDown()
    }
}
