/*
 * Captures a DeviceInfo list and delivers that same list to onDeviceListUpdated of the listener it
 * is invoked with.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.DeviceInfo
import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnDeviceListUpdated(private val devices: List<DeviceInfo>) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onDeviceListUpdated(this.devices)
    }
}
