/*
 * Wraps one error text and delivers it to onError of the listener it is applied to.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnError(private val error: String) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onError(this.error)
    }
}
