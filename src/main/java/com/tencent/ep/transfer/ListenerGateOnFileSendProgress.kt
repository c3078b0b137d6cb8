/*
 * Keeps one send-progress report (bytes sent, total bytes and an already computed progress value)
 * and passes it unchanged to a listener's onFileSendProgress when invoked.
 */
package com.tencent.ep.transfer

private class ListenerGateOnFileSendProgress(
    private val deviceId: String,
    private val transferId: String,
    private val sentBytes: Long,
    private val totalBytes: Long,
    private val progress: Float,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileSendProgress(
            deviceId = deviceId,
            transferId = transferId,
            sentBytes = sentBytes,
            totalBytes = totalBytes,
            progress = progress
        )
    }
}
