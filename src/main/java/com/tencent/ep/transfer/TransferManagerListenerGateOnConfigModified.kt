/*
 * Holds a binding id with its modified BindingConfig and passes both to onConfigModified when
 * invoked on a listener.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingConfig
import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnConfigModified(
    private val bindingId: String,
    private val config: BindingConfig,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onConfigModified(this.bindingId, this.config)
    }
}
