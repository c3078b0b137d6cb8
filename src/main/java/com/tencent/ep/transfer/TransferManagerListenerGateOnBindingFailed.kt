/*
 * Packs a failed binding's peer id and message, forwarding both, in that order, to
 * onBindingFailed.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnBindingFailed(private val pcPeerID: String, private val message: String) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onBindingFailed(this.pcPeerID, this.message)
    }
}
