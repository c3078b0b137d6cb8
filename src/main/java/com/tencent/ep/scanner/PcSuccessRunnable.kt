/*
 * Continues pairing after the PC connector succeeds by starting bindAndConnect with the listener's
 * QR data, unless the pairing was abandoned first.
 */
package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog

/**
 * PC 连接成功回调 Runnable。
 */
internal class PcSuccessRunnable(private val outer: StartPCInteractionListener) : Runnable {
    override fun run() {
        if (outer.activity.isPairingAbandoned("PCConnector.onSuccess")) return
        TransferLog.i("ScannerActivity", "🔗 [PCConnector] UDP phase done, starting bindAndConnect...")
        outer.activity.startBindAndConnect(outer.data)
    }
}
