/*
 * Links the QBar decode queue to ScannerActivity. Any callback whose session differs from the
 * activity's curSession is ignored, so work from an earlier session has no effect. Shot requests
 * and decoded text are passed to the activity on the UI thread.
 */
package com.tencent.ep.scanner

import com.tencent.ep.scanner.decoder.ScanDecodeQueue
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.qbar.QBarResult

/**
 * QBar 扫码回调：管理 session 生命周期，通过回调返回扫码结果。
 */
internal class ScanDecodeCallbackImpl(private val activity: ScannerActivity) : ScanDecodeQueue.ScanDecodeCallBack {
    override fun postTakeShot(session: Long, delayMillis: Long) {
        activity.runOnUiThread {
            // The session is compared only once this runs on the UI thread, so a session change
            // between posting and running still discards the shot.
            if (session == activity.curSession) {
                activity.takeOneShot(delayMillis)
            }
        }
    }

    override fun onDecodeSuccess(session: Long, result: List<QBarResult>) {
        TransferLog.d("ScannerActivity", "after decode $session")
        // Stale sessions and empty result lists stop here, before any switch to the UI thread.
        // Only the first result is used after that.
        if (session != activity.curSession) return
        if (result.isEmpty()) return

        val decoded = result[0].data
        val isDecodedEmpty = decoded == null || decoded.isEmpty()
        TransferLog.w("ScannerActivity", "📷 [onDecodeSuccess] data isNullOrEmpty=$isDecodedEmpty, " +
            "data=${decoded?.take(120) ?: "NULL"}, typeName=${result[0].typeName}")

        if (!isDecodedEmpty) {
            activity.runOnUiThread {
                activity.handleScanResult(decoded!!)
            }
        } else {
            TransferLog.w("ScannerActivity", "📷 [onDecodeSuccess] QBar decoded QR but data is empty, treating as invalid")
            activity.runOnUiThread {
                // Null or empty data is passed on as an empty string, so this case still goes
                // through handleScanResult instead of being dropped silently.
                activity.handleScanResult("")
            }
        }
    }
}
