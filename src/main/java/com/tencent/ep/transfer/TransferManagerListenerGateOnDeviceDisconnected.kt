package com.tencent.ep.transfer

import functions.AutoDetectViewModel
import kotlin.jvm.internal.Lambda

/**
 * Carries only deviceId, and each invoke calls onDeviceDisconnected with it.
 */
private class TransferManagerListenerGateOnDeviceDisconnected(private val deviceId: String) : Lambda<Unit>(1), AutoDetectViewModel<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        it.onDeviceDisconnected(this.deviceId)
    }
}
