/*
 * Runs once the trailing debounce period has expired. It clears the pending trigger state, then,
 * unless the observer is paused, calls each registered auto-backup callback in turn and logs any
 * failure.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.Scanner.TAG
import com.tencent.ep.transferui.media.Scanner.autoBackupCallbacks
import com.tencent.ep.transferui.media.Scanner.observerPaused
import com.tencent.ep.transferui.media.Scanner.pendingScheduledAt
import com.tencent.ep.transferui.media.Scanner.pendingTrigger

/**
 * 静默期已满 → 真正回触发。
 * 回触发顺手清空 [pendingTrigger] / [pendingScheduledAt]。
 */
internal object TrailingTrigger : Runnable {
    override fun run() {
        // The pending fields are cleared before the pause check, so a trigger that fires while
        // paused is dropped rather than kept for later.
        pendingTrigger = null
        pendingScheduledAt = 0L
        if (observerPaused) {
            // observer 暂停期间直接跳过本次回调。
            TransferLog.w(TAG, "📡 trailing debounce 触发时发现 observer 已暂停，跳过本次回调")
            return
        }
        // 入口打印监听方标识
        val listenerTags = autoBackupCallbacks.keys.toList()
        TransferLog.i(TAG, "📡 媒体库变化检测(静默期已满，触发回调) 监听方=$listenerTags")

        // 多方共存：顺序调用所有注册回调；任一抛出 Throwable 不影响其他方
        for (tag in listenerTags) {
            // Tags come from a snapshot of the keys, so a callback removed since then is skipped
            // here.
            val cb = autoBackupCallbacks[tag] ?: continue
            try {
                cb()
            } catch (t: Throwable) {
                TransferLog.e(TAG, "📡 媒体变化回调异常 tag=$tag: ${t.message}", t)
            }
        }
    }
}
