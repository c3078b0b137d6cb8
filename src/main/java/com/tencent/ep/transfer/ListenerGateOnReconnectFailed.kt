/*
 * Stateless singleton that tells a listener, when applied to it, that reconnecting failed.
 */
package com.tencent.ep.transfer

private object ListenerGateOnReconnectFailed : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onReconnectFailed()
    }
}
