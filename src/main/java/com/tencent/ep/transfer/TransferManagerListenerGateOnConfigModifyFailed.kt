/*
 * Carries a binding id and failure message to onConfigModifyFailed; both are Strings, so their
 * order must be kept.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnConfigModifyFailed(private val bindingId: String, private val message: String) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onConfigModifyFailed(this.bindingId, this.message)
    }
}
