/*
 * Carries a device id and the reason it left; both are Strings, so their order into
 * onDeviceOffline matters.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnDeviceOffline(private val deviceId: String, private val leftReason: String) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onDeviceOffline(this.deviceId, this.leftReason)
    }
}
