/*
 * Stateless singleton that calls onWaitingForNetwork on the listener it is applied to.
 */
package com.tencent.ep.transfer

private object ListenerGateOnWaitingForNetwork : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onWaitingForNetwork()
    }
}
