/*
 * Stateless singleton that tells a listener the server connection is up.
 */
package com.tencent.ep.transfer

private object ListenerGateOnServerConnected : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onServerConnected()
    }
}
