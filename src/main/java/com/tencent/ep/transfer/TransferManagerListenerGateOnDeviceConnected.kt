/*
 * Forwards a device id and connection outcome to onDeviceConnected, so one event object also
 * reports failed connections.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnDeviceConnected(private val deviceId: String, private val isSuccess: Boolean) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onDeviceConnected(this.deviceId, this.isSuccess)
    }
}
