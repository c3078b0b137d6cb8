/*
 * Records a restore request from another device (its message and snapshot ids, restore type,
 * categories and paths) and passes all six values to a listener's onRestoreRequest when invoked as
 * a function.
 */
package com.tencent.ep.transfer

private class ListenerGateOnRestoreRequest(
    private val fromDeviceId: String,
    private val messageId: String,
    private val snapshotId: String,
    private val restoreType: String,
    private val categories: List<String>,
    private val pathList: List<String>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onRestoreRequest(
            fromDeviceId = fromDeviceId,
            messageId = messageId,
            snapshotId = snapshotId,
            restoreType = restoreType,
            categories = categories,
            pathList = pathList
        )
    }
}
