/*
 * Pairs a key with a value and forwards both to receiveAesResult on the listener it is invoked
 * with.
 */
package com.tencent.ep.transfer

private class ListenerGateReceiveAesResult(
    private val key: String,
    private val value: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.receiveAesResult(
            key = key,
            value = value
        )
    }
}
