/*
 * Forwards each status string from bind-and-connect to the activity's updateStatus on the UI
 * thread, logging it with only the first 8 characters of the PC guid.
 */
package com.tencent.ep.scanner

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog

/**
 * bindAndConnect 状态回调
 */
internal class BindAndConnectStatusCallback(private val activity: ScannerActivity, private val data: QRCodeData) : (String) -> Unit {
    override fun invoke(status: String) {
        TransferLog.i("ScannerActivity", "🔗 [startBindAndConnect] statusCallback: $status, pcGuid=${data.guid.take(8)}...")
        activity.runOnUiThread { activity.updateStatus(status) }
    }
}
