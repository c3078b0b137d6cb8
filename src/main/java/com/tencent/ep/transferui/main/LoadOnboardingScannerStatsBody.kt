/*
 * Scans onboarding media sizes off the main thread and stores their sum in
 * onboardingSubtotalBytes. It then switches to Dispatchers.Main to push the stats, or to reset the
 * UI if any exception is thrown.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.Scanner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 异步扫描 onboarding 三项大小，并主线程回写UI。 */
internal suspend fun DataBackupView.loadOnboardingScannerStatsBody() {
    try {
        val stats = Scanner.scanOnboardingStats()
        // The three sizes are summed, so 100 + 200 + 50 bytes gives a subtotal of 350. The
        // subtotal stays unchanged when the scan throws.
        val total = stats.oldPhotosBytes + stats.videoBytes + stats.screenshotBytes
        onboardingSubtotalBytes = total
        withContext(Dispatchers.Main) { onOnboardingScannerStatsUpdate(Ref.ObjectRef<Scanner.OnboardingMediaStats>().also { it.element = stats }) }
    } catch (e: Exception) {
        TransferLog.e("DataBackupView", "loadOnboardingScannerStats failed: " + e.message)
        withContext(Dispatchers.Main) { onOnboardingScannerStatsReset() }
    }
}
