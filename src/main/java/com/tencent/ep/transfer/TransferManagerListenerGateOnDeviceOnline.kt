/*
 * Wraps a single DeviceInfo that has come online and passes it to onDeviceOnline when applied.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.DeviceInfo
import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnDeviceOnline(private val device: DeviceInfo) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onDeviceOnline(this.device)
    }
}
