/*
 * Turns PCConnector progress into status text on ScannerActivity. On success it writes the
 * reachable IP and the PC guid into the scanned QRCodeData, stores that object as the activity's
 * successData, and then runs PcSuccessRunnable on the UI thread. Errors are handed to
 * PcErrorRunnable there.
 */
package com.tencent.ep.scanner

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog

internal class StartPCInteractionListener(
    val activity: ScannerActivity,
    val data: QRCodeData
) : PCConnector.Listener {

    override fun onConnecting(host: String, port: Int) {
        TransferLog.i("ScannerActivity", "🔗 [PCConnector] onConnecting: $host:$port")
        activity.updateStatus("正在连接 $host:$port…")
    }

    override fun onProbing() {
        TransferLog.i("ScannerActivity", "🔗 [PCConnector] onProbing: sending UDP probe to PC...")
        activity.updateStatus("正在探测 PC…")
    }

    override fun onSendingToken() {
        TransferLog.i("ScannerActivity", "🔗 [PCConnector] onSendingToken: sending encrypted token to PC...")
        activity.updateStatus("正在发送令牌…")
    }

    override fun onSuccess(reachableIp: String, pcGuid: String) {
        TransferLog.w(
            "ScannerActivity",
            "✅ [PCConnector] onSuccess: reachableIp=$reachableIp, pcGuid=${pcGuid.take(8)}..., " +
                "qrDataGuid=${data.guid.take(8)}"
        )
        // The shared QRCodeData is changed in place, so successData carries the connection
        // results. The log line above shows only the first 8 characters of each guid.
        data.reachableIp = reachableIp
        data.pcGuid = pcGuid
        activity.successData = data
        activity.runOnUiThread(PcSuccessRunnable(this))
    }

    override fun onError(error: String) {
        TransferLog.e(
            "ScannerActivity",
            "❌ [PCConnector] onError: $error, pcGuid=${data.guid.take(8)}..., " +
                "hosts=${data.hosts}, port=${data.port}"
        )
        activity.runOnUiThread(PcErrorRunnable(this, error))
    }
}
