/*
 * Holds the send result for one transfer and delivers it, through onFileSendComplete, to whichever
 * TransferListener it is invoked with.
 */
package com.tencent.ep.transfer

private class ListenerGateOnFileSendComplete(
    private val deviceId: String,
    private val transferId: String,
    private val success: Boolean,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileSendComplete(
            deviceId = deviceId,
            transferId = transferId,
            success = success
        )
    }
}
