/*
 * Captures everything needed to open the scanner. When invoked, it posts OpenScannerRunnable to
 * the main looper, so the launch runs on the main thread whichever thread calls it.
 */
package com.tencent.ep.transferui.main

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferImpl
import java.lang.ref.WeakReference

class OpenScannerAction(
    val activityRef: WeakReference<Activity>?,
    val nonActivityContext: Context?,
    val localDevice: DeviceInfo,
    val rt: RemoteTransferImpl,
    val funnelSource: String,
    val afterSetup: AfterSetupCallback?
) : () -> Unit {
    override fun invoke() {
        Handler(Looper.getMainLooper()).post(OpenScannerRunnable(this))
    }
}
