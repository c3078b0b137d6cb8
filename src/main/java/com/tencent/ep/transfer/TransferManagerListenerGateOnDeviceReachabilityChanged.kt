/*
 * Carries a device id and reachable IP string to onDeviceReachabilityChanged; both are Strings, so
 * swapping them still compiles.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnDeviceReachabilityChanged(private val deviceId: String, private val reachableIp: String) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onDeviceReachabilityChanged(this.deviceId, this.reachableIp)
    }
}
