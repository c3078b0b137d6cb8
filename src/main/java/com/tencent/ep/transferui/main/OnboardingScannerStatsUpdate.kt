/*
 * Applies scanner onboarding stats to the view. Each category leaves its fallback with its bytes
 * when its byte total is positive, and videos and screenshots also pass their counts. Otherwise
 * that category falls back. The header and CTA layout are refreshed once, after all three
 * categories are applied.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transferui.media.Scanner
import kotlin.jvm.internal.Ref

internal fun DataBackupView.onOnboardingScannerStatsUpdate(
        stats: Ref.ObjectRef<Scanner.OnboardingMediaStats>
    ) {
        if (stats.element.oldPhotosBytes > 0) {
            exitOldPhotosFallback(stats.element.oldPhotosBytes)
        } else {
            applyOldPhotosFallback()
        }
        // Only bytes decide the branch. For example, videoBytes 0 with videoCount 3 still applies
        // the video fallback.
        if (stats.element.videoBytes > 0) {
            exitVideoFallback(stats.element.videoBytes, stats.element.videoCount)
        } else {
            applyVideoFallback()
        }
        if (stats.element.screenshotBytes > 0) {
            exitScreenshotFallback(stats.element.screenshotBytes, stats.element.screenshotCount)
        } else {
            applyScreenshotFallback()
        }

        refreshOnboardingHeader()
        adjustCtaLayout()
    }
