package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

/**
 * Every listener receives the same devices list instance captured here.
 */
private class TransferManagerListenerGateOnDeviceListUpdated(private val devices: List<Any?>) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onDeviceListUpdated(this.devices)
    }
}
