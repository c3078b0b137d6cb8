/*
 * Describes one media file; thumbnailBitmap is volatile so a bitmap set on one thread becomes
 * visible to other threads.
 */
package com.tencent.ep.transferui.browser

import android.graphics.Bitmap

data class MediaFileItem(
    val name: String,
    val path: String,
    val size: Long,
    val modTime: Long,
    val isVideo: Boolean = false,
    /** 视频时长，图片为 0 */
    var duration: Long = 0L,
    /** 预加载的缩略图 Bitmap（可 volatile 跨线程更新） */
    @Volatile var thumbnailBitmap: Bitmap? = null,
)
