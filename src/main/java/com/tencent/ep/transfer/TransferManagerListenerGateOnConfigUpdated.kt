/*
 * Holds a binding id and its updated BindingConfig, passing both to onConfigUpdated when invoked
 * on a listener.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingConfig
import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnConfigUpdated(
    private val bindingId: String,
    private val config: BindingConfig,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onConfigUpdated(this.bindingId, this.config)
    }
}
