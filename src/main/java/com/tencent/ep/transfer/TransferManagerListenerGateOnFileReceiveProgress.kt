/*
 * Relays one progress tick of a file receive; progress is passed beside receivedBytes and
 * totalBytes rather than computed from them here.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnFileReceiveProgress(
    private val fromDeviceId: String,
    private val transferId: String,
    private val receivedBytes: Long,
    private val totalBytes: Long,
    private val progress: Float,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onFileReceiveProgress(this.fromDeviceId, this.transferId, this.receivedBytes, this.totalBytes, this.progress)
    }
}
