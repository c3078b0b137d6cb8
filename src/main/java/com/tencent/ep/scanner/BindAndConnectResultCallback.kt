/*
 * Handles the final result of bind-and-connect for a scanned QR code by switching to the
 * activity's UI thread. On success it finishes the activity with that data. On failure it reports
 * the reason, shows a toast and cancels connecting after a delay.
 */
package com.tencent.ep.scanner

import android.os.Handler
import android.os.Looper

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport

/**
 * bindAndConnect 结果回调
 */
internal class BindAndConnectResultCallback(private val activity: ScannerActivity, private val data: QRCodeData) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, errorMsg: String?) {
        TransferLog.w("ScannerActivity", "🔗 [startBindAndConnect] resultCallback: success=$success, errorMsg=$errorMsg, pcGuid=${data.guid.take(8)}...")
        activity.runOnUiThread {
            // A result that arrives after isPairingAbandoned returns true is dropped, so neither
            // the success path nor the failure path runs.
            if (activity.isPairingAbandoned("bindAndConnect.result(success=$success)")) return@runOnUiThread
            if (success) {
                TransferLog.i("ScannerActivity", "🔗 [startBindAndConnect] bindAndConnect SUCCESS, finishing...")
                activity.finishWithSuccess(data)
            } else {
                // A null errorMsg falls back to the generic 连接失败 text. That one message then feeds
                // the normalized report reason, the "bind" stage fail report and the toast.
                val msg = errorMsg ?: "连接失败"
                TransferLog.e("ScannerActivity", "🔗 [startBindAndConnect] bindAndConnect FAILED: $msg")
                TransferReport.report(
                    "tf_pairing_fail_show",
                    mapOf("reason" to TransferEvents.normalizePairFailReason(msg))
                )
                activity.reportPairFailNew("bind", msg)
                activity.showHostToast(msg)
                // cancelConnecting runs 1500 ms later on the main looper, after the toast has been
                // shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    activity.cancelConnecting()
                }, 1500)
            }
        }
    }
}
