/*
 * Carries the peer id of a completed unbind into a listener's onUnbindSuccess call.
 */
package com.tencent.ep.transfer

/**
 * 解除绑定成功。
 */
private class ListenerGateOnUnbindSuccess(
    private val pcPeerID: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onUnbindSuccess(pcPeerID = pcPeerID)
    }
}
