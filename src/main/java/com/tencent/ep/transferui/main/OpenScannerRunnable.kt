/*
 * Starts the QR scanner on the main thread with the account and local device details held by its
 * OpenScannerAction. It prefers the weakly held Activity and falls back to the non-Activity
 * context. If neither is usable, it logs a warning and returns. The result comes back through
 * OpenScannerResultCallback, bound to the same context.
 */
package com.tencent.ep.transferui.main

import android.os.Build
import com.tencent.ep.scanner.ScannerActivity
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferFunnelSession

/**
 * openScanner()内加载runnable
 */
class OpenScannerRunnable(val action: OpenScannerAction) : Runnable {
    override fun run() {
        // An Activity counts as gone if it is finishing, or if it is destroyed on API 17 or later,
        // where isDestroyed is checked.
        val freshCtx = action.activityRef?.get()?.takeIf { !it.isFinishing && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !it.isDestroyed) }
            ?: action.nonActivityContext
        if (freshCtx == null) {
            TransferLog.w("DataBackupView", "📷 [openScanner] token refreshed after Activity destroyed, ignore")
            return
        }
        TransferLog.w(
            "DataBackupView",
            "📷 [openScanner] token refreshed, starting ScannerActivity: deviceName=${action.localDevice.deviceName}"
        )
        // A blank funnelSource falls back to TransferFunnelSession.sourceOrEmpty().
        ScannerActivity.start(
            freshCtx,
            action.rt.accountId,
            action.rt.accountType,
            action.rt.nickname,
            action.rt.pruCode,
            action.rt.token,
            action.localDevice.deviceName,
            action.localDevice.deviceId,
            action.rt.guid,
            action.localDevice.deviceName,
            DataBackupView.createScanConnectionHandler(),
            action.funnelSource.ifBlank { TransferFunnelSession.sourceOrEmpty() },
            OpenScannerResultCallback(this, freshCtx)
        )
    }
}
