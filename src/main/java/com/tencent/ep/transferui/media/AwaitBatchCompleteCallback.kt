/*
 * Stores a batch-complete outcome as a BatchCompleteAck in the shared ref, then counts down the
 * latch so the waiting thread can read it.
 */
package com.tencent.ep.transferui.media

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitBatchCompleteCallback(
    private val ack: Ref.ObjectRef<HttpsBackupOrchestrator.BatchCompleteAck?>,
    private val latch: CountDownLatch,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        val statusCode = when {
            success -> 200
            // "HTTP 503" gives 503; text that does not parse gives 0.
            message?.startsWith("HTTP ") == true -> message.substring(5).trim().toIntOrNull() ?: 0
            else -> 0
        }
        ack.element = HttpsBackupOrchestrator.BatchCompleteAck(
            success,
            statusCode,
            message,
        )
        latch.countDown()
    }
}
