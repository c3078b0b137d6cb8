/*
 * Reports the end of one file receive, identified by sender, transfer and file id, with its
 * success flag, to a TransferListener.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnFileReceiveComplete(
    private val fromDeviceId: String,
    private val transferId: String,
    private val fileId: String,
    private val success: Boolean,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onFileReceiveComplete(this.fromDeviceId, this.transferId, this.fileId, this.success)
    }
}
