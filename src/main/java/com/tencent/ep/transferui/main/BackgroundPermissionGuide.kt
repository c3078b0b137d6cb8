/*
 * Waits one second, then, if a keep-alive guide trigger is still pending, shows that guide on the
 * top resumed Activity. It returns quietly if there is no trigger, no transfer instance or no
 * resumed Activity.
 */
package com.tencent.ep.transferui.main

import android.app.Activity
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import kotlinx.coroutines.delay

/**
 * keep-alive 引导的兜底触发点。
 *
 * 延迟 1 秒后，若仍有待弹出的引导，则在当前栈顶的 resumed Activity 上补弹。
 */
internal suspend fun DataBackupView.tryShowBackgroundPermissionGuideAfterDelay() {
    // The trigger is read only after the delay, so a trigger cleared during that second cancels
    // the flush.
    delay(1000)
    val trigger: String? = DataBackupView.Companion.pendingKeepAliveGuideTrigger
    if (trigger == null) {
        return  // 没有待弹出的引导
    }
    val me: RemoteTransferImpl? = RemoteTransferImpl.me
    if (me == null) {
        return
    }
    val top: Activity? = me.getTopResumedActivity()
    if (top == null) {
        return  // 当前没有处于 resumed 状态的 Activity
    }
    TransferLog.d("DataBackupView", "🛡️ [keep-alive] 兜底 flush: 当前栈顶 " + top.javaClass.getSimpleName() + ", trigger=" + trigger)
    DataBackupView.Companion.tryFlushPendingKeepAliveGuideOn(top)
}
