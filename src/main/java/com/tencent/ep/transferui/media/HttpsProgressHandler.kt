/*
 * Progress callback that stores each update in the shared sLastProgress snapshot before forwarding
 * it, so later readers such as completion handling see the latest value.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transferui.media.MediaBackupManager.Companion.sLastProgress

/** HTTPS 路径的进度回调：更新 lastProgress 快照 + 透传 outer。 */
internal class HttpsProgressHandler(
    private val listener: BackupListener,
) : (BackupProgressInfo) -> Unit {
    override fun invoke(progressInfo: BackupProgressInfo) {
        sLastProgress = progressInfo
        listener.onBackupProgress(progressInfo)
    }
}
