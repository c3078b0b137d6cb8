/*
 * Handles a PC connection probe error on the UI side. The error is dropped if pairing was
 * abandoned or the activity is no longer connecting. Otherwise it reports the failure with stage
 * "probe", shows the error as a toast and cancels connecting 1.5 seconds later.
 */
package com.tencent.ep.scanner

import android.os.Handler
import android.os.Looper

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport

/**
 * PC 连接错误回调 Runnable。
 *
 * 仅在确实处于 CONNECTING 状态时才 toast + reset。
 */
internal class PcErrorRunnable(private val outer: StartPCInteractionListener, private val error: String) : Runnable {
    override fun run() {
        if (outer.activity.isPairingAbandoned("PCConnector.onError")) return
        // sIsConnecting is a shared static flag on ScannerActivity. Checking it here means an
        // error that arrives after connecting has ended produces no toast, no report and no reset.
        if (!ScannerActivity.sIsConnecting) {
            TransferLog.w("ScannerActivity", "🔕 [PCConnector.onError] skip toast: not in CONNECTING state (sIsConnecting=false), error=$error")
            return
        }
        TransferReport.report(
            "tf_pairing_fail_show",
            mapOf("reason" to TransferEvents.normalizePairFailReason(error))
        )
        outer.activity.reportPairFailNew("probe", error)
        outer.activity.showHostToast(error)
        Handler(Looper.getMainLooper()).postDelayed({
            outer.activity.cancelConnecting()
        }, 1500)
    }
}
