/*
 * Forwards the scanner's result to DataBackupView.handleScanResult, with the context the scanner
 * was started from and the action's afterSetup callback.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import com.tencent.ep.scanner.ScannerActivity

/**
 * openScanner()内加载callback
 */
class OpenScannerResultCallback(
    private val runnable: OpenScannerRunnable,
    private val scannerContext: Context
) : (ScannerActivity.Result) -> Unit {
    override fun invoke(result: ScannerActivity.Result) {
        DataBackupView.handleScanResult(scannerContext, result, runnable.action.afterSetup)
    }
}
