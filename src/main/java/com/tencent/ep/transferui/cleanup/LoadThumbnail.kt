/*
 * Loads one local thumbnail under thumbSemaphore, so concurrent loads never exceed its permits,
 * then shows the bitmap or a gallery placeholder on the main thread.
 */
package com.tencent.ep.transferui.cleanup

import android.net.Uri
import android.widget.ImageView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.browser.ThumbnailManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * 实际缩略图加载协程，串联信号量。
 */
private suspend fun CleanupSpaceActivity.loadThumbnailJob(uri: Uri, isVideo: Boolean, iv: ImageView) {
    thumbSemaphore.withPermit {
        // An exception from the load is logged and turned into null, so it reaches the placeholder
        // branch.
        val bmp = try {
            ThumbnailManager.getInstance(this).loadLocalThumbnail(uri, isVideo)
        } catch (e: Exception) {
            TransferLog.w("CleanupSpaceActivity", "缩略图加载异常: uri=$uri, ${e.message}")
            null
        }
        TransferLog.d("CleanupSpaceActivity", "loadThumbnail result: uri=$uri, bmp=${if (bmp != null) "${bmp.width}x${bmp.height}" else "null"}")
        // The permit is still held during this main-thread switch, so the view update counts
        // toward the limit.
        withContext(Dispatchers.Main) {
            if (bmp != null) {
                iv.setImageBitmap(bmp)
            } else {
                // 缩略图加载失败时显示占位图，不留空白格子
                TransferLog.w("CleanupSpaceActivity", "缩略图为空，显示占位: uri=$uri")
                iv.setImageResource(android.R.drawable.ic_menu_gallery)
            }
        }
    }
}
