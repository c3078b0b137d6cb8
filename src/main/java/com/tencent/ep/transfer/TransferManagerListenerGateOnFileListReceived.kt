/*
 * Holds a batch's file list with its instantTransfer and needTransfer path lists and forwards all
 * five values to onFileListReceived.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.model.FileInfo
import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnFileListReceived(
    private val fromDeviceId: String,
    private val batchId: String,
    private val files: List<FileInfo>,
    private val instantTransfer: List<String>,
    private val needTransfer: List<String>,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        // instantTransfer and needTransfer are both List<String>; swapping them would compile
        // silently.
        it.onFileListReceived(this.fromDeviceId, this.batchId, this.files, this.instantTransfer, this.needTransfer)
    }
}
