/*
 * Keeps the peer id and the error text of a failed unbind and passes both to onUnbindFailed on the
 * listener.
 */
package com.tencent.ep.transfer

/**
 * 解除绑定失败。
 *
 * @param message 错误信息
 */
private class ListenerGateOnUnbindFailed(
    private val pcPeerID: String,
    private val message: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onUnbindFailed(
            pcPeerID = pcPeerID,
            message = message
        )
    }
}
