package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

/**
 * paths and metadata share the List<Any?> type, so their order here is unchecked by types.
 */
private class TransferManagerListenerGateOnFileMetaRequest(
    private val fromDeviceId: String,
    private val paths: List<Any?>,
    private val metadata: List<Any?>,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onFileMetaRequest(this.fromDeviceId, this.paths, this.metadata)
    }
}
