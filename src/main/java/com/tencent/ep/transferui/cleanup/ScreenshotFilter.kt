/*
 * Marks a media item as a screenshot by its relativePath.
 */
package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem

/**
 * ScreenshotFilter："截图分类"判别器。
 *
 * 判别策略：相册 relativePath 含 "Screenshot"（忽略大小写）即视为截图。
 */
object ScreenshotFilter : (MediaItem) -> Boolean {
    /**
     * The match ignores case, so a path containing "screenshots" matches.
     */
    override fun invoke(p1: MediaItem): Boolean = p1.relativePath.contains("Screenshot", ignoreCase = true)
}
