/*
 * Captures one device id and passes it to onDeviceDisconnected of the listener it is applied to.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnDeviceDisconnected(private val deviceId: String) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onDeviceDisconnected(this.deviceId)
    }
}
