/*
 * Wraps one confirmed BindingInfo so it can be applied to a TransferListener, which receives it
 * via onBindingConfirmed.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingInfo
import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnBindingConfirmed(private val binding: BindingInfo) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onBindingConfirmed(this.binding)
    }
}
