/*
 * Stores the details of an incoming file transfer's start, and when applied to a TransferListener,
 * passes them on as one onFileReceiveStarted call.
 */
package com.tencent.ep.transfer

private class ListenerGateOnFileReceiveStarted(
    private val fromDeviceId: String,
    private val transferId: String,
    private val fileId: String,
    private val size: Long,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileReceiveStarted(
            fromDeviceId = fromDeviceId,
            transferId = transferId,
            fileId = fileId,
            size = size
        )
    }
}
