/*
 * Keeps the camera refocusing in a loop while the preview runs: each autofocus result is logged,
 * and a fresh AutoFocusRunnable is posted after the activity's interval, which triggers the next
 * focus.
 */
package com.tencent.ep.scanner

import android.hardware.Camera
import com.tencent.ep.transfer.log.TransferLog

/**
 * 自动对焦回调
 */
internal class ScannerAutoFocusCallback(val activity: ScannerActivity) : Camera.AutoFocusCallback {
    @Suppress("UNUSED_PARAMETER")
    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        TransferLog.d(
            "ScannerActivity", "AutoFocus callback: success=$success"
        )

        // 延迟后再次对焦
        if (activity.isPreviewing) {
            // Once the preview stops, nothing more is posted, so the focus loop ends by itself.
            activity.autoFocusHandler.postDelayed(
                AutoFocusRunnable(this),
                activity.autoFocusInterval
            )
        }
    }
}
