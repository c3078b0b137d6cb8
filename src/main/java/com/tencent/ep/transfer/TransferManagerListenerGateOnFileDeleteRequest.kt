package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.model.DeleteResult
import kotlin.jvm.internal.Lambda

/**
 * Carries one delete request: the requested paths and the per-path results, forwarded as
 * given.
 */
private class TransferManagerListenerGateOnFileDeleteRequest(
    private val fromDeviceId: String,
    private val paths: List<String>,
    private val results: List<DeleteResult>,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onFileDeleteRequest(this.fromDeviceId, this.paths, this.results)
    }
}
