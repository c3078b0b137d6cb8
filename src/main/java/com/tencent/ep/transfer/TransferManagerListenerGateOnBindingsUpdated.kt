/*
 * Captures a binding list and hands the same list reference to onBindingsUpdated of the listener
 * it is applied to.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingInfo
import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnBindingsUpdated(private val bindings: List<BindingInfo>) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onBindingsUpdated(this.bindings)
    }
}
