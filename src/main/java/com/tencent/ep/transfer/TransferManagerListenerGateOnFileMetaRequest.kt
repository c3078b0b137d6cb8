package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.model.FileMeta
import kotlin.jvm.internal.Lambda

/**
 * Carries one meta request: the requested paths and the metadata answered for them.
 */
private class TransferManagerListenerGateOnFileMetaRequest(
    private val fromDeviceId: String,
    private val paths: List<String>,
    private val metadata: List<FileMeta>,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onFileMetaRequest(this.fromDeviceId, this.paths, this.metadata)
    }
}
