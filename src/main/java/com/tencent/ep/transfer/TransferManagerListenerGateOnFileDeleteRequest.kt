package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

/**
 * paths and results are both List<Any?>, so the compiler cannot catch them passed in swapped
 * order.
 */
private class TransferManagerListenerGateOnFileDeleteRequest(
    private val fromDeviceId: String,
    private val paths: List<Any?>,
    private val results: List<Any?>,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onFileDeleteRequest(this.fromDeviceId, this.paths, this.results)
    }
}
