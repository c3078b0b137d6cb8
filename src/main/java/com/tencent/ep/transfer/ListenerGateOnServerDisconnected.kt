/*
 * Stateless singleton that tells a listener the server connection was lost.
 */
package com.tencent.ep.transfer

private object ListenerGateOnServerDisconnected : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onServerDisconnected()
    }
}
