/*
 * Asks the duplicate-photo delegate for byte and count totals and updates the onboarding header
 * from them. Positive totals leave the duplicate fallback and record the bytes. Otherwise the
 * fallback is applied and the bytes are set to 0. The UI work is launched in viewScope.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

private fun DataBackupView.loadOnboardingDuplicateStats() {
        // With no delegate, the header is not touched at all.
        val delegate = duplicatePhotoDelegate ?: return
        try {
            // The callback holds the view only weakly, so if the view has been collected by the
            // time results arrive, they are dropped.
            val viewRef = WeakReference(this)
            delegate.requestDuplicatePhotoStats { totalBytes, count ->
                val ui = viewRef.get() ?: return@requestDuplicatePhotoStats
                ui.viewScope.launch {
                    // Both values must be positive. For example, 5,000 bytes with a count of 0
                    // still applies the fallback.
                    if (totalBytes > 0 && count > 0) {
                        ui.exitDuplicateFallback(totalBytes, count)
                        ui.onboardingDupBytes = totalBytes
                    } else {
                        ui.applyDuplicateFallback()
                        ui.onboardingDupBytes = 0L
                    }
                    ui.refreshOnboardingHeader()
                    ui.adjustCtaLayout()
                }
            }
        } catch (e: Exception) {
            // If the request throws synchronously, the header falls back to zero duplicate bytes.
            TransferLog.e("DataBackupView", "loadOnboardingDuplicateStats failed: ${e.message}")
            viewScope.launch {
                applyDuplicateFallback()
                onboardingDupBytes = 0L
                refreshOnboardingHeader()
            }
        }
    }
