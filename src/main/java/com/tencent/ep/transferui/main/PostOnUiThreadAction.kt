package com.tencent.ep.transferui.main

/** 执行一次性 UI 动作。 */
internal fun DataBackupView.postOnUiThreadAction(action: () -> Unit) {
    // Runs immediately on the calling thread; nothing is queued.
    action()
}
