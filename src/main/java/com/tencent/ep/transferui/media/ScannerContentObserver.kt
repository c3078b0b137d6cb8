/*
 * Handles MediaStore change callbacks on the given handler: each change first marks the media data
 * dirty through Scanner, then is dropped while paused or passed to the trailing trigger.
 */
package com.tencent.ep.transferui.media

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

import com.tencent.ep.transfer.log.TransferLog

/**
 * MediaStore 变更监听。
 *
 * 暂停期间（observerPaused=true）只记录日志并忽略回调；
 * 否则交给尾沿触发 scheduleTrailingTrigger 合并处理。
 */
internal class ScannerContentObserver(
    handler: Handler,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)

        // 无论是否暂停，都立即 bump generation，
        // 标记相册数据已变脏。
        Scanner.bumpMediaGeneration("content_observer")

        if (Scanner.observerPaused) {
            // Pause age is in whole seconds, so 4500 ms shows "4s"; a lastPauseAt of zero or less
            // shows "?".
            val elapsed = if (Scanner.lastPauseAt > 0) {
                ((System.currentTimeMillis() - Scanner.lastPauseAt) / 1000).toString() + "s"
            } else "?"
            TransferLog.w(
                Scanner.TAG,
                "📡 媒体库变化检测(已暂停，忽略回调): " + uri + " | pausedFor=" + elapsed + " by [" + Scanner.lastPauseCaller + "]"
            )
            return
        }

        Scanner.scheduleTrailingTrigger(uri)
    }
}
