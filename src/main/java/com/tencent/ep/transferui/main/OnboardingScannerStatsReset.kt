/*
 * Puts old photos, videos and screenshots back into fallback, zeroes the subtotal, then refreshes
 * the header.
 */
package com.tencent.ep.transferui.main

internal fun DataBackupView.onOnboardingScannerStatsReset() {
        applyOldPhotosFallback()
        applyVideoFallback()
        applyScreenshotFallback()
        onboardingSubtotalBytes = 0L
        refreshOnboardingHeader()
    }
