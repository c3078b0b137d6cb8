/*
 * Captures one received batch's finish report, per-file states, completed and failed counts and
 * total size, and replays it onto a TransferListener.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.model.FileStateInfo
import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnFileFinishReceived(
    private val fromDeviceId: String,
    private val batchId: String,
    private val fileStates: List<FileStateInfo>,
    private val completedCount: Int,
    private val failedCount: Int,
    private val totalSize: Long,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        // completedCount and failedCount are forwarded as passed, not derived from fileStates;
        // both are Int, so keep their order.
        it.onFileFinishReceived(
            this.fromDeviceId,
            this.batchId,
            this.fileStates,
            this.completedCount,
            this.failedCount,
            this.totalSize,
        )
    }
}
